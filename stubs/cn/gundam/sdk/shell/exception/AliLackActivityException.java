/*
 * Stand-in for the game SDK, which no registry serves: a sign-in and billing service, not rebuilt
 * here. Only the members that the app calls.
 */
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {

    public AliLackActivityException(String message) {
        super(message);
    }
}
