/*
 * Drives the app from its launch intent through each screen it opens, as one Robolectric run
 * rather than a check. Each activity is built and set up, its view tree is printed and its window
 * saved as a PNG. Then its last permission request is granted, the main looper and the Rx
 * computation clock are run, and the last explicit intent it started becomes the next screen. The
 * loop ends when a screen starts no explicit activity.
 */
package com.sydenex.hcqy.aligames;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app with Robolectric as its host, which plays Android's part only: it launches the
 * launcher activity, grants what a screen asks for, lets the SDK's events and the clock run,
 * follows each intent to the next screen, prints what each screen shows and writes it to
 * target/NAME.png. The app's log goes to stdout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * Installed as every Rx computation scheduler, so timed steps only elapse when advanceTimeBy
     * moves it.
     */
    private final TestScheduler clock = new TestScheduler();

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // Set before the first activity is built, so that its subscriptions already get this
        // clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        Application app = RuntimeEnvironment.getApplication();
        // Null when the package has no launcher activity, and then the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            // Only intents with an explicit component reach this point. The class must be on the
            // test classpath, or forName throws.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, postCreate, resume and visible, so the screen is laid
            // out before show() draws it.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity screen = controller.get();
            show(screen);
            PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            // Only the last request is answered, and every permission in it is granted.
            if (request != null) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // PERMISSION_GRANTED is 0 for each.
                screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
            }
            // The first idle delivers work already posted. Advancing one second then releases Rx
            // delays of up to that length, and the second idle runs what they posted. Anything
            // timed later than one second is never reached.
            shadowOf(getMainLooper()).idle();
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(getMainLooper()).idle();
            // Cleared so the loop stops unless this screen started an explicit activity.
            intent = null;
            // Drains every started intent. The last one with a component wins, and implicit ones,
            // such as VIEW links, are skipped.
            for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null) {
                    intent = next;
                }
            }
            // A screen that did not finish is left alive while the next one is built.
            if (screen.isFinishing()) {
                controller.destroy();
            }
        }
    }

    private static void show(Activity screen) throws Exception {
        String name = screen.getClass().getSimpleName();
        System.out.println("== " + name + " shows:");
        print(screen.findViewById(android.R.id.content), "  ");
        View decor = screen.getWindow().getDecorView();
        // The qualifiers give a 360dp-wide screen at xhdpi, two pixels per dp, so a full-width
        // decor is 720 pixels. createBitmap throws if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist under the working directory, or the stream fails
        // to open. Screens sharing a simple name overwrite each other's file.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view, String indent) {
        // getResourceEntryName throws for an id that is not a resource, such as one from
        // generateViewId.
        String id = view.getId() == View.NO_ID ? "" : " @" + view.getResources().getResourceEntryName(view.getId());
        // Web views print the last URL their shadow recorded, which is null if nothing was loaded.
        String shows = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view instanceof WebView ? " requested " + shadowOf((WebView) view).getLastLoadedUrl() : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + shows);
        // The instanceof test in the loop condition makes leaf views end at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
