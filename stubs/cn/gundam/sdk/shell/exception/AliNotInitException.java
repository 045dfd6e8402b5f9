// Stand-in for the game SDK, a sign-in and billing service that no registry serves.
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {

    public AliNotInitException(String message) {
        super(message);
    }
}
