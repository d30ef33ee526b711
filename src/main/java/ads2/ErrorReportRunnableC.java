/*
 * Posts a NativeAdHolder's error as a Runnable. When run, it formats the holder's tag with the
 * stored code and message, passes an AdError2 to the holder's listener if it is not null, and logs
 * the text.
 */
package ads2;

import android.content.Context;

import logging.Log2;
import U7.AdError2;
import kc.AdListener2;

public final class ErrorReportRunnableC implements Runnable {

    public ErrorReportRunnableC(NativeAdHolder adapter, Context context, int errorCode, String message) {
        this.owner = adapter;
        this.context = context;
        this.errorCode = errorCode;
        this.message = message;
    }

    public final NativeAdHolder owner;
    public final Context context;
    public final int errorCode;
    public final String message;

    @Override
    public final void run() {
        NativeAdHolder nativeAdHolder = this.owner;
        AdListener2 adListener = nativeAdHolder.listener;
        String message = this.message;
        int errorCode = this.errorCode;
        String tag = nativeAdHolder.tag;
        // With tag "N", code 2 and message "no fill" the text is "N:onError, errorCode: 2 no
        // fill". A null listener only skips the callback, not the log.
        if (adListener != null) {
            adListener.onError(this.context, new AdError2(tag + ":onError, errorCode: " + errorCode + " " + message, 1));
        }
        Log2.getInstance().getClass();
        Log2.log(tag + ":onError, errorCode: " + errorCode + " " + message);
    }
}
