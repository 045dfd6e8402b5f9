// Stand-in for the game SDK, a sign-in and billing service that no registry serves.
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One SDK for the app. Init needs a network connection; login and exit ask with plain dialogs;
 * every payment is answered unpaid. Events reach the registered receivers on the main thread.
 */
public class UCGameSdk {

    private static final UCGameSdk SDK = new UCGameSdk();
    private static final int PAY_FAILED = 8;

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private boolean initialised;

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException("no activity");
        }
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        initialised = network != null && network.isConnected();
        if (initialised) {
            send(1, null);
        } else {
            send(2, "no network connection");
        }
    }

    public void login(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        ask(activity, "Sign in to the game?", "Sign in", 4, UUID.randomUUID().toString(), 5, "login cancelled");
    }

    public void exit(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        ask(activity, "Leave the game?", "Exit", 15, null, 16, null);
    }

    public void pay(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        for (String key : new String[]{"amount", "cpOrderId", "accountId", "signType", "sign"}) {
            if (params.get(key) == null) {
                throw new IllegalArgumentException(key + " is missing");
            }
        }
        Log.i("UCGameSdk", "order " + params.get("cpOrderId") + " of " + params.get("amount")
                + " for account " + params.get("accountId") + ": unpaid");
        send(PAY_FAILED, params);
    }

    private void check(Activity activity) throws AliNotInitException, AliLackActivityException {
        if (!initialised) {
            throw new AliNotInitException("the SDK is not initialised");
        }
        if (activity == null) {
            throw new AliLackActivityException("no activity");
        }
    }

    private void ask(Activity activity, String question, String yes, int yesEvent, Object yesArgument,
                     int noEvent, Object noArgument) {
        new AlertDialog.Builder(activity)
                .setMessage(question)
                .setPositiveButton(yes, (dialog, which) -> send(yesEvent, yesArgument))
                .setNegativeButton("Cancel", (dialog, which) -> send(noEvent, noArgument))
                .show();
    }

    /** Calls each registered receiver's methods that subscribe to the event, with its argument if they take one. */
    private void send(int event, Object argument) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SDKEventReceiver receiver : receivers) {
                for (Method method : receiver.getClass().getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe == null || subscribe.event() != event) {
                        continue;
                    }
                    method.setAccessible(true);
                    try {
                        if (method.getParameterCount() == 0) {
                            method.invoke(receiver);
                        } else {
                            method.invoke(receiver, argument);
                        }
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
    }
}
