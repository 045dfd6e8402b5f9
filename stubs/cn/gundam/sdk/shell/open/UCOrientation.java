// Stand-in for the game SDK, a sign-in and billing service that no registry serves.
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    PORTRAIT
}
