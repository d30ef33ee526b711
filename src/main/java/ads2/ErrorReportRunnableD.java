/*
 * Carries an error for a PangleAdSlot to whatever thread runs it. run() formats the slot's tag,
 * the code and the message, hands an AdError2 to the slot's listener when one is set, then logs
 * that text.
 */
package ads2;

import android.content.Context;

import logging.Log2;
import U7.AdError2;
import kc.AdEventListener;

public final class ErrorReportRunnableD implements Runnable {

    public ErrorReportRunnableD(PangleAdSlot adSlot, Context context, int errorCode, String message) {
        this.owner = adSlot;
        this.context = context;
        this.errorCode = errorCode;
        this.message = message;
    }

    public final PangleAdSlot owner;
    public final Context context;
    public final int errorCode;
    public final String message;

    @Override
    public final void run() {
        PangleAdSlot adSlot = this.owner;
        AdEventListener adEventListener = adSlot.listener;
        String message = this.message;
        int errorCode = this.errorCode;
        String tag = adSlot.tag;
        // The listener is read at run time, so one removed before this runs is skipped, yet the
        // error is still logged.
        if (adEventListener != null) {
            adEventListener.onError(this.context, new AdError2(tag + ":onError, errorCode: " + errorCode + " " + message, 1));
        }
        Log2.getInstance().getClass();
        Log2.log(tag + ":onError, errorCode: " + errorCode + " " + message);
    }
}
