/*
 * Stand-in for the game SDK, which no registry serves: a sign-in and billing service, not rebuilt
 * here. Only the members that the app calls.
 */
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    PORTRAIT
}
