/*
 * Checks MainActivity through its WebView and the SDK. Each test builds and resumes the activity,
 * takes the Robolectric shadow of its page, and then acts either as the page, by calling the
 * "android" JavaScript interface by reflection, or as the user, by clicking the SDK's dialogs. All
 * Rx computation work runs on one TestScheduler, so pass() must be called for delays and posted
 * main-thread work to happen. Answers to the page are read back from the last javascript: URL it
 * loaded.
 */
package com.sydenex.hcqy.aligames;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonObject;
import com.sydenex.hcqy.aligames.view.MyWebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.blankj.utilcode.util") // its clock then follows ShadowSystemClock
public class MainActivityTest {

    /**
     * The page the activity must load first; the expected Referer is this URL without its trailing
     * slash.
     */
    private static final String URL = "http://m.webgame.example/";
    /**
     * Single quotes still parse, since Gson's fromJson reads leniently, giving an object of seven
     * string fields.
     */
    private static final String ORDER = "{'callbackInfo':'c','notifyUrl':'n','amount':'6.00','cpOrderId':'o1',"
            + "'accountId':'a1','signType':'MD5','sign':'s'}";

    private final TestScheduler scheduler = new TestScheduler();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MyWebView webView;
    private ShadowWebView page;

    @Before
    public void setUp() {
        // Installed before the activity is built, so its subscriptions use the test scheduler.
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        Utils.init(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so the page has already
        // been asked to load.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
        // getView() here gives an android.webkit.WebView, whose shadow records loaded URLs,
        // headers, added interfaces and lifecycle calls.
        page = shadowOf((android.webkit.WebView) webView.getView());
    }

    @After
    public void tearDown() {
        // Tests that already destroyed the activity must not destroy it twice.
        if (!activity.isDestroyed()) {
            controller.destroy();
        }
        // Restores the default schedulers so the next test installs its own handler alone.
        RxJavaPlugins.reset();
    }

    private void initSdk(boolean network) throws Exception {
        // With no active network, the SDK's init sees no connection and sends event 2 instead of
        // 1.
        if (!network) {
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        // Called here by the test itself. Its result event is posted to the main looper, which
        // pass(0) drains.
        UCGameSdk.defaultSdk().initSdk(activity, new SDKParams());
        pass(0);
    }

    private void pass(long millis) {
        // The Rx clock moves first and the looper drains after, so work that the delays post still
        // runs within the same call.
        scheduler.advanceTimeBy(millis, TimeUnit.MILLISECONDS);
        shadowOf(getMainLooper()).idle();
    }

    /** Calls the interface that the page sees as "android", as its JavaScript would. */
    private void callFromPage(String name, Object... args) throws Exception {
        // Null if the activity added no interface named "android", and then the loop below throws.
        Object android = page.getJavascriptInterface("android");
        for (Method method : android.getClass().getMethods()) {
            // Every annotated public method of this name is invoked with the same arguments; a
            // wrong argument count throws IllegalArgumentException.
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                method.invoke(android, args);
            }
        }
        // Work the call posted to the main thread, such as SDK events, has run by the time this
        // returns.
        pass(0);
    }

    private void answerSdk(int button) {
        // The SDK builds android.app AlertDialogs, so this clicks the newest one. It throws if
        // none was shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        pass(0);
    }

    /** The message of the page's last userInfo('…') call. */
    private JsonObject userInfo() {
        String url = page.getLastLoadedUrl();
        // The URL is the assertion message, so a failure shows what was loaded instead.
        assertTrue(url, url.startsWith("javascript:userInfo('"));
        // 21 is the length of javascript:userInfo(' and the last two characters are '), so what
        // remains is the JSON message. A single quote inside it would break the cut.
        return GsonUtils.fromJson(url.substring(21, url.length() - 2), JsonObject.class);
    }

    private boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void loadsGamePageAndHidesOverlayAfterAtLeastTwoSeconds() {
        // Setup alone must already have loaded the game URL.
        assertEquals(URL, page.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getBlockNetworkImage());
        View overlay = activity.findViewById(R.id.rlView);
        WebViewClient client = webView.getWebViewClient();
        // The overlay must hide after the load time measured on the system clock, but never sooner
        // than 2000 ms after the page finishes. An 800 ms load hides at 2000 ms and a 3500 ms load
        // at 3500 ms, each checked 1 ms before and at that moment.
        for (long loadTime : new long[]{800, 3500}) {
            // Reset each round so the second load also starts with the overlay shown.
            overlay.setVisibility(View.VISIBLE);
            client.onPageStarted(webView, URL, null);
            // Only the system clock moves here; the Rx clock stays put, so no delay elapses during
            // the load.
            ShadowSystemClock.advanceBy(loadTime, TimeUnit.MILLISECONDS);
            client.onPageFinished(webView, URL);
            // Finishing the page must lift the image block that MyWebView set.
            assertFalse(webView.getSettings().getBlockNetworkImage());
            pass(Math.max(2000, loadTime) - 1);
            assertEquals(View.VISIBLE, overlay.getVisibility());
            pass(1);
            assertEquals(View.GONE, overlay.getVisibility());
        }
        // Pause and destroy must reach the page through the activity's lifecycle alone.
        controller.pause();
        assertTrue(page.wasOnPauseCalled());
        controller.stop().destroy();
        assertTrue(page.wasDestroyCalled());
    }

    @Test
    public void linksGoToPayAppsOrThePage() {
        WebViewClient client = webView.getWebViewClient();
        // With checking on, startActivity throws when no activity resolves the intent, as on a
        // device without the pay app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The weixin link is still consumed. The dialog read below is the latest one shown, which
        // comes from the alipays link.
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp"));
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("未检测到支付宝客户端，请安装后重试。",
                ((TextView) install.findViewById(android.R.id.message)).getText().toString());
        // Checking is off again so the download link's VIEW intent is recorded rather than thrown.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(0);
        assertEquals(Uri.parse("https://d.alipay.com"), shadowOf(activity).getNextStartedActivity().getData());

        // With a handler present, both pay schemes, alipay and weixin, are handed on unchanged as
        // VIEW intents.
        for (String url : new String[]{"alipay://pay", "weixin://wap/pay?prepayid=1"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            Intent handedOn = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, handedOn.getAction());
            assertEquals(url, handedOn.getDataString());
        }

        // Links on the game's own host load in the page with a Referer of scheme and host, while
        // other http(s) hosts load without one.
        assertTrue(client.shouldOverrideUrlLoading(webView, URL + "game"));
        assertEquals(URL + "game", page.getLastLoadedUrl());
        assertEquals("http://m.webgame.example", page.getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://pay.qq.com/"));
        assertEquals("https://pay.qq.com/", page.getLastLoadedUrl());
        assertNull(page.getLastAdditionalHttpHeaders().get("Referer"));
        // An ftp link is consumed but not loaded, so the last URL stays the pay page.
        assertTrue(client.shouldOverrideUrlLoading(webView, "ftp://m.webgame.example/"));
        assertEquals("https://pay.qq.com/", page.getLastLoadedUrl());

        // Null handler and error are accepted. 2 is the value of Android's
        // MIXED_CONTENT_COMPATIBILITY_MODE.
        client.onReceivedSslError(webView, null, null);
        assertEquals(2, webView.getSettings().getMixedContentMode());
    }

    @Test
    public void loginSendsSignInResultToPage() throws Exception {
        initSdk(true);
        // Login opens the SDK's sign-in dialog; Sign in posts event 4 with a random id, which the
        // activity turns into a "200" message.
        callFromPage("login");
        answerSdk(DialogInterface.BUTTON_POSITIVE);
        JsonObject success = userInfo();
        assertEquals("200", success.get("code").getAsString());
        JsonObject data = success.getAsJsonObject("data");
        assertFalse(data.get("uid").getAsString().isEmpty());
        // uid, xid and token are all filled from the one id that the SDK returned.
        assertEquals(data.get("uid"), data.get("xid"));
        assertEquals(data.get("uid"), data.get("token"));

        callFromPage("login");
        // Cancel posts event 5 with "login cancelled", which reaches the page as data prefixed
        // "resultMsg = ".
        answerSdk(DialogInterface.BUTTON_NEGATIVE);
        JsonObject failure = userInfo();
        assertEquals("507", failure.get("code").getAsString());
        assertEquals("resultMsg = login cancelled", failure.get("data").getAsString());
    }

    @Test
    public void loginBeforeInitSendsNothing() throws Exception {
        // Without a network the SDK stays uninitialised, so login throws before any dialog. The
        // page is never called, and its last URL is still the game page.
        initSdk(false);
        callFromPage("login");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(URL, page.getLastLoadedUrl());
        assertTrue(logged("the SDK is not initialised"));
    }

    @Test
    public void payHandsOrderToSdkWhichAnswersUnpaid() throws Exception {
        initSdk(true);
        List<SDKParams> unpaid = new ArrayList<>();
        SDKEventReceiver receiver = new SDKEventReceiver() {
            // The method is private; the SDK's send() makes it accessible before invoking it.
            @Subscribe(event = 8)
            private void onPayFailed(SDKParams order) {
                unpaid.add(order);
            }
        };
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
        // callFromPage drains the looper, so the posted pay event has reached the receiver before
        // it is unregistered.
        callFromPage("payOrder", ORDER);
        // UCGameSdk is one static instance for the whole run, so a receiver left registered would
        // also see later tests' events.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
        // The SDK's params must hold exactly the order's keys and values, with nothing added or
        // renamed.
        assertEquals(GsonUtils.fromJson(ORDER, Map.class), unpaid.get(0));
        assertTrue(logged("order o1 of 6.00 for account a1: unpaid"));
    }

    @Test
    public void badOrdersAreToastedOrRefused() throws Exception {
        initSdk(true);
        // Malformed JSON must not reach the SDK; the parse error is shown as a toast with this
        // prefix.
        callFromPage("payOrder", "{amount:");
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertTrue(toast.getText().toString().startsWith("订单参数错误："));

        // Valid JSON without amount parses, but the SDK rejects it; the activity catches that and
        // logs the text below.
        callFromPage("payOrder", ORDER.replace("amount", "price"));
        assertTrue(logged("传⼊参数错误异常处理"));
        // logged() covers the whole test, so this also proves that the malformed order never
        // reached pay.
        assertFalse(logged("unpaid"));
    }

    @Test
    public void backAsksSdkWhetherToExit() throws Exception {
        initSdk(true);
        // Cancel comes first, so the same activity can then be closed; only the Exit answer
        // finishes it.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            // Back opens the SDK's exit dialog rather than closing the activity at once.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            answerSdk(button);
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, activity.isFinishing());
        }
    }
}
