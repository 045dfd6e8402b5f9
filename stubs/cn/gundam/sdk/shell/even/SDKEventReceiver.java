// Stand-in for the game SDK, a sign-in and billing service that no registry serves.
package cn.gundam.sdk.shell.even;

/**
 * Receives the SDK's events in its methods marked with {@link Subscribe}.
 */
public abstract class SDKEventReceiver {
}
