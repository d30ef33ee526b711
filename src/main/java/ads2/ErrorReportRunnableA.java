/*
 * Reports an ad failure for a FilterListAdapter as a Runnable, so it can be posted to another
 * thread. run() reads the adapter's current listener and tag, gives the listener an AdError2 when
 * one is set, and logs the same text either way.
 */
package ads2;

import android.content.Context;

import logging.Log2;
import U7.AdError2;
import kc.AdListener2;

public final class ErrorReportRunnableA implements Runnable {

    public ErrorReportRunnableA(FilterListAdapter adapter, Context context, int errorCode, String message) {
        this.owner = adapter;
        this.context = context;
        this.errorCode = errorCode;
        this.message = message;
    }

    public final FilterListAdapter owner;
    public final Context context;
    public final int errorCode;
    public final String message;

    @Override
    public final void run() {
        FilterListAdapter filterListAdapter = this.owner;
        AdListener2 adListener = filterListAdapter.listener;
        String message = this.message;
        int errorCode = this.errorCode;
        String tag = filterListAdapter.tag;
        // The listener is read at run time, so one cleared after posting is skipped. For example,
        // tag "X", code 3 and message "timeout" give "X:onError, errorCode: 3 timeout".
        if (adListener != null) {
            adListener.onError(this.context, new AdError2(tag + ":onError, errorCode: " + errorCode + " " + message, 1));
        }
        Log2.getInstance().getClass();
        Log2.log(tag + ":onError, errorCode: " + errorCode + " " + message);
    }
}
