/*
 * Hosts the game page in a web view and bridges it to the UC game SDK for login, payment and exit.
 * onCreate registers the SDK event receiver, installs a page client that hides the loading overlay
 * after each load and hands payment-app URLs to other apps, then loads the game URL. The page
 * starts login and payment through the bridge methods; login results come back through the
 * receiver, and loginSuccess or loginFailure pass them into the page's userInfo function as JSON.
 * The back key asks the SDK to exit, and only its exit-success event finishes the activity.
 */
package com.sydenex.hcqy.aligames;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.sydenex.hcqy.aligames.base.BaseActivity;
import com.sydenex.hcqy.aligames.bean.LoadingEventBean;
import com.sydenex.hcqy.aligames.bean.LoginCallBean;
import com.sydenex.hcqy.aligames.bean.OrderBean;
import com.sydenex.hcqy.aligames.view.MyWebView;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity {

    private MyWebView webView;
    private RelativeLayout rlView;

    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {

        // 登录成功
        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            LogUtils.e("登录成功,sid:" + sid);
            loginSuccess(sid);
        }

        // 登录失败
        @Subscribe(event = 5)
        private void onLoginFailed(String desc) {
            LogUtils.e("登录失败:" + desc);
            loginFailure(desc);
        }

        // 退出成功
        @Subscribe(event = 15)
        private void onExitSucc() {
            // This event follows the SDK exit dialog opened from onKeyDown, so pressing back alone
            // never closes the activity.
            finish();
        }

        // 取消退出
        @Subscribe(event = 16)
        private void onExitCanceled() {
        }

    };
    private String openIds = "";
    private View view;
    private boolean adReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //注册SDK事件通知
        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);

        webView = findViewById(R.id.webView);
        rlView = findViewById(R.id.rlView);
        view = findViewById(R.id.view);

        // Lets MyWebView receive this activity's lifecycle events.
        getLifecycle().addObserver(webView);
        webView.setWebViewClient(new WebViewClient() {

            // Both times belong to this one client, so each new page load overwrites the previous
            // start time before its finish is measured.
            long startTime,endTime;

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // 兼容模式，允许混合内容
                    view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                startTime = TimeUtils.getNowMills();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                LogUtils.e("onPageFinished");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Network images are turned back on for the page once loading has
                        // finished.
                        webView.getSettings().setBlockNetworkImage(false);
                        endTime = TimeUtils.getNowMills();
                        // The load time in milliseconds, taken from the start recorded in
                        // onPageStarted.
                        long timeSpan = TimeUtils.getTimeSpan(endTime, startTime, TimeConstants.MSEC);
                        // 加载页至少显示2秒
                        long delayTime = 2000;
                        // The delay is the larger of 2000 ms and the load time, counted from the
                        // finish: a 700 ms load hides the overlay 2000 ms later, and a 3500 ms
                        // load waits another 3500 ms.
                        if(timeSpan > delayTime){
                            delayTime = timeSpan;
                        }
                        Observable.timer(delayTime, TimeUnit.MILLISECONDS).subscribe(new Observer<Long>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Long aLong) {
                            }

                            @Override
                            public void onError(Throwable e) {
                                LogUtils.e(e.getMessage());
                            }

                            @Override
                            public void onComplete() {
                                // Observable.timer emits on an RxJava computation thread by
                                // default, so the view change is posted back to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        rlView.setVisibility(View.GONE);
                                    }
                                });
                            }
                        });
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A fresh header map is built for each navigation.
                Map<String, String> headerMap = new HashMap<>();

                // The "alipay" prefix already covers "alipays:"; such URLs go to an outside app,
                // and if no app can take them startActivity throws and the dialog offers to open a
                // download page instead.
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(MainActivity.this)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return true;
                }
                // A failure to start the payment app is only logged, and the URL is still
                // consumed.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage());
                    }
                    return true;
                }

                // Every URL without "qq.com" anywhere in it gets the Referer header.
                if (!url.contains("qq.com")) {
                    headerMap.put("Referer", "http://m.webgame.example");
                }
                // Only URLs starting with "http" are loaded in place with these headers; any other
                // scheme is dropped, because the method returns true either way.
                if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(url, headerMap);// 点击链接上面去加载url
                }
                // Returning true stops the web view from loading the URL by itself.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
        });
        // The page calls login() and payOrder() through this interface.
        webView.addJavascriptInterface(this, "android");
        // The page address comes from the game_url string resource.
        webView.loadUrl(getString(R.string.game_url));
    }

    private void initSDK() {
        //初始化参数
        ParamInfo productInfo = new ParamInfo();
        productInfo.setGameId(1181158);//游戏ID
        productInfo.setOrientation(UCOrientation.PORTRAIT);//竖屏
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", productInfo);

        //SDK初始化接口，异步调用，结果通过SDKEventReceiver回调
        try {
            UCGameSdk.defaultSdk().initSdk(this, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
    }

    //登录成功处理
    private void loginSuccess(String sid) {

        // The SDK sid fills uid, xid and token alike; every other field is a fixed value.
        LoginCallBean loginCallBean = new LoginCallBean();
        loginCallBean.setUid(sid);
        loginCallBean.setCode("1");
        loginCallBean.setQhage(20);
        loginCallBean.setMsg("登陆成功");
        loginCallBean.setGameuid("");
        loginCallBean.setXid(sid);
        loginCallBean.setShowxh(1);
        loginCallBean.setToken(sid);
        loginCallBean.setUnid("game9app");
        LoadingEventBean loadingEventBean = new LoadingEventBean<>();
        loadingEventBean.setCode("200");
        loadingEventBean.setMsg("登陆成功");
        loadingEventBean.setData(loginCallBean);
        // The page call is posted to the UI thread, where web view calls belong.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page's userInfo function receives the JSON text as a single-quoted string
                // argument, here with code "200" and the login bean as data.
                webView.loadUrl("javascript:userInfo('" + GsonUtils.toJson(loadingEventBean) + "')");
            }
        });
    }

    //登录失败处理
    private void loginFailure(String desc) {
        // A failure reaches the same userInfo function, but with code "507" and the SDK's
        // description inside data.
        LoadingEventBean loadingEventBean = new LoadingEventBean<>();
        loadingEventBean.setCode("507");
        loadingEventBean.setData("resultMsg = " + desc);
        loadingEventBean.setMsg("登陆失败");
        // webView.post runs on the UI thread, like runOnUiThread in loginSuccess.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:userInfo('" + GsonUtils.toJson(loadingEventBean) + "')");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the SDK would keep delivering login and exit events to a destroyed
        // activity.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
    }

    //登录
    @JavascriptInterface
    public void login() {
        // Login is started on the UI thread; its outcome arrives through eventReceiver, not as a
        // return value, and an uninitialized SDK only produces a log entry.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().login(MainActivity.this, null);
                } catch (AliNotInitException e) {
                    LogUtils.e(e.getMessage());
                } catch (AliLackActivityException e) {
                    LogUtils.e(e.getMessage());
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back press is always consumed here; the SDK shows its exit prompt, and its
        // exit-success event finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //参数为null即可
            try {
                UCGameSdk.defaultSdk().exit(this, null);
            } catch (AliNotInitException e) {
                LogUtils.e(e.getMessage());
            } catch (AliLackActivityException e) {
                LogUtils.e(e.getMessage());
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @JavascriptInterface
    public void payOrder(final String json) {
        // The JSON from the page must parse into an OrderBean whose seven fields are copied one to
        // one into the SDK pay parameters.
        LogUtils.e(json);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    OrderBean orderBean = GsonUtils.fromJson(json, OrderBean.class);
                    //设置订单提交参数
                    SDKParams sdkParams = new SDKParams();
                    sdkParams.put("callbackInfo", orderBean.getCallbackInfo());
                    sdkParams.put("notifyUrl", orderBean.getNotifyUrl());
                    sdkParams.put("amount", orderBean.getAmount());
                    sdkParams.put("cpOrderId", orderBean.getCpOrderId());
                    sdkParams.put("accountId", orderBean.getAccountId());
                    sdkParams.put("signType", orderBean.getSignType());
                    sdkParams.put("sign", orderBean.getSign());
                    //调起支付
                    try {
                        UCGameSdk.defaultSdk().pay(MainActivity.this, sdkParams);
                    } catch (IllegalArgumentException e) {
                        LogUtils.e("传⼊参数错误异常处理");
                    } catch (AliNotInitException e) {
                        LogUtils.e("未初始化或正在初始化时，异常处理");
                    } catch (AliLackActivityException e) {
                        LogUtils.e("activity为空，异常处理");
                    }
                } catch (Exception e) {
                    ToastUtils.showLong("订单参数错误："+e.getMessage());
                }
            }
        });
    }
}
