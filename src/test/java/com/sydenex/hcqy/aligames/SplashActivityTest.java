/*
 * Checks the splash screen's start-up. It asks for three permissions with request code 800 unless
 * all are already granted, and it inits the SDK whatever the answer. It opens MainActivity one
 * second after a successful init, while a failed init is toasted and the screen stays. Rx timing
 * runs on a TestScheduler, and opensMain() drains the main looper around each step of the clock.
 */
package com.sydenex.hcqy.aligames;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Order matters: assertArrayEquals compares the request with this exact sequence.
     */
    private static final String[] PERMISSIONS = {READ_EXTERNAL_STORAGE, ACCESS_NETWORK_STATE, READ_PHONE_STATE};

    private final TestScheduler scheduler = new TestScheduler();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built but not yet created; each test calls setup() itself, after granting permissions where
     * it needs to.
     */
    private final ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);

    @Before
    public void setUp() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        Utils.init(app);
    }

    @After
    public void tearDown() {
        controller.destroy();
        RxJavaPlugins.reset();
    }

    /** Lets the SDK's events and the given time pass; says whether MainActivity was opened. */
    private boolean opensMain(long millis) {
        // The first idle delivers SDK events posted during setup, so a delay they start is counted
        // before the clock moves; the second idle runs what the delay posts.
        shadowOf(getMainLooper()).idle();
        scheduler.advanceTimeBy(millis, TimeUnit.MILLISECONDS);
        shadowOf(getMainLooper()).idle();
        // filterEquals ignores extras, and it is false for null when nothing was started.
        // getNextStartedActivity removes what it returns, so each call sees only newer intents.
        return new Intent(app, MainActivity.class).filterEquals(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void asksForMissingPermissionsAndInitsWhateverTheAnswer() {
        SplashActivity splash = controller.setup().get();
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(800, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // Five seconds with no answer open nothing, so init waits for the permission result.
        assertFalse(opensMain(5000));

        int denied = PackageManager.PERMISSION_DENIED;
        // Even with every permission denied, init runs and MainActivity opens one second later.
        splash.onRequestPermissionsResult(800, PERMISSIONS, new int[]{denied, denied, denied});
        assertTrue(opensMain(1000));
    }

    @Test
    public void grantedPermissionsInitAndOpenMainOneSecondLater() {
        // Granted before create, so no request is made and init starts at once.
        shadowOf(app).grantPermissions(PERMISSIONS);
        SplashActivity splash = controller.setup().get();
        assertNull(shadowOf(splash).getLastRequestedPermission());
        // 999 ms is not enough and one more millisecond is, so the delay is exactly one second of
        // Rx time.
        assertFalse(opensMain(999));
        assertTrue(opensMain(1));
        // The splash finishes itself when it opens MainActivity.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedInitShowsReasonAndStays() {
        // No active network makes the SDK's init fail with "no network connection", which the
        // toast shows after its own prefix.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(app).grantPermissions(PERMISSIONS);
        SplashActivity splash = controller.setup().get();
        assertFalse(opensMain(5000));
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("初始化失败:no network connection", toast.getText().toString());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void backAndHomeAreConsumed() {
        SplashActivity splash = controller.setup().get();
        for (int key : new int[]{KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME}) {
            // Both keys' down events must be consumed, and neither key, down or up, may finish the
            // splash.
            assertTrue(splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertFalse(splash.isFinishing());
    }
}
