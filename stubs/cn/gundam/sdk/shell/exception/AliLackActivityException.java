// Stand-in for the game SDK, a sign-in and billing service that no registry serves.
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {

    public AliLackActivityException(String message) {
        super(message);
    }
}
