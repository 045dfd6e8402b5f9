/*
 * Shows the splash screen, makes sure three permissions are granted or requested, then starts UC
 * game SDK initialization. The SDK reports the result through eventReceiver: on success
 * MainActivity opens one second later and the splash finishes, and on failure a toast is shown and
 * the splash stays. Back and home key presses are swallowed while it is shown.
 */
package com.sydenex.hcqy.aligames;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.sydenex.hcqy.aligames.base.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends BaseActivity {

    private static final int PERMISSION_REQUEST_CODE = 800;
    private Disposable disposable;
    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {

        // 初始化成功，进入主界面
        @Subscribe(event = 1)
        private void onInitSucc() {
            LogUtils.e("初始化成功");
            start2MainActivity();
        }

        // 初始化失败，提示原因
        @Subscribe(event = 2)
        private void onInitFailed(String desc) {
            LogUtils.e("初始化失败:" + desc);
            // No retry follows, so the user stays on the splash screen.
            ToastUtils.showLong("初始化失败:" + desc);
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        //注册SDK事件通知
        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
        checkPermission();
    }

    /**
     * Only when all three permissions are already granted does initialization start at once;
     * otherwise it waits for the request result.
     */
    private void checkPermission() {
        // 检测是否已经有权限
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE)) {
            // 没有权限，则申请权限
            EasyPermissions.requestPermissions(this, "请开启一下必要权限,才能正常使用App", PERMISSION_REQUEST_CODE, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE});
        }else{
            initSDK();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Initialization proceeds once the request returns, whether or not the permissions were
        // granted, since grantResults is not read.
        if(requestCode == PERMISSION_REQUEST_CODE){
            initSDK();
        }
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

    private void start2MainActivity() {
        // The subscription is kept so that onDestroy can cancel the timer before it fires.
        Observable.timer(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Long aLong) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                // Finishing right after the start takes the splash off the back stack, so back
                // from MainActivity cannot return here.
                finish();
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Both keys are consumed while the SDK initializes; every other key goes to the default
        // handling.
        return (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)?true :super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        // The SDK must not keep calling a destroyed splash screen, nor its timer open
        // MainActivity, so both are released here.
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }

        //销毁SDK事件监听器
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
    }
}
