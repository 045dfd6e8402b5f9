/*
 * WebView for the game page that, once added as an observer of an owner's lifecycle, resumes,
 * pauses and destroys itself with that owner. It starts with JavaScript on and network images
 * blocked.
 */
package com.sydenex.hcqy.aligames.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.tencent.smtt.sdk.WebView;

/**
 * The game page's WebView. It follows the lifecycle of the activity that observes it, runs the
 * page's JavaScript and blocks network images until the page has finished.
 */
public class MyWebView extends WebView implements LifecycleEventObserver {

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // The block stays until other code lifts it; MainActivityTest expects that to happen in
        // onPageFinished.
        getSettings().setBlockNetworkImage(true);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // Other events, such as ON_START and ON_STOP, are ignored.
        if (event == Lifecycle.Event.ON_RESUME) {
            onResume();
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            onPause();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            // Once destroyed, the view cannot serve that owner again.
            destroy();
        }
    }
}
