/*
 * Delivers an error for an InterstitialAdHolder as a Runnable. run() builds "<tag>:onError,
 * errorCode: <code> <message>" from the holder's tag and the stored values, sends it as an
 * AdError2 to the holder's listener if one is present, then logs it.
 */
package ads2;

import android.content.Context;

import logging.Log2;
import U7.AdError2;
import kc.AdEventListener;

public final class ErrorReportRunnableB implements Runnable {

    public ErrorReportRunnableB(InterstitialAdHolder holder, Context context, int errorCode, String message) {
        this.owner = holder;
        this.context = context;
        this.errorCode = errorCode;
        this.message = message;
    }

    public final InterstitialAdHolder owner;
    public final Context context;
    public final int errorCode;
    public final String message;

    @Override
    public final void run() {
        InterstitialAdHolder adapter = this.owner;
        AdEventListener adEventListener = adapter.listener;
        String message = this.message;
        int errorCode = this.errorCode;
        String adNetworkName = adapter.tag;
        // Listener and tag are read from the holder when run() executes, not when this object is
        // built, so later changes to them are what count.
        if (adEventListener != null) {
            adEventListener.onError(this.context, new AdError2(adNetworkName + ":onError, errorCode: " + errorCode + " " + message, 1));
        }
        Log2.getInstance().getClass();
        Log2.log(adNetworkName + ":onError, errorCode: " + errorCode + " " + message);
    }
}
