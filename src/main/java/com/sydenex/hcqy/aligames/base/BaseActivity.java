package com.sydenex.hcqy.aligames.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's activities. AppCompat gives them getLifecycle() and the theme that the
 * androidx AlertDialog needs.
 */
public class BaseActivity extends AppCompatActivity {
}
