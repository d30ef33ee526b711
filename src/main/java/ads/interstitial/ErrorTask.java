/*
 * Runnable that FetchListener posts to the UI thread when a bid fetch fails; it passes the fetch
 * message to the adapter's current listener as an AdError2 with code 1, after a fixed prefix.
 */
package ads.interstitial;

import android.content.Context;

import errors.AdError2;

import mediation.AdEventListener;

public final class ErrorTask implements Runnable {
    public final FetchListener fetchListener;
    public final String message;

    public ErrorTask(FetchListener loadListener, String message) {
        this.fetchListener = loadListener;
        this.message = message;
    }

    @Override
    public final void run() {
        // The listener is read when the task runs, not when it was posted, so a destroy() in
        // between, which nulls it, turns this into a no-op.
        AdEventListener callback = fetchListener.adapter.listener;
        if (callback != null) {
            Context context = fetchListener.context;
            callback.onAdError(context, new AdError2("FanVideo:FAN-OB Error , " +
                    message, 1));
        }
    }
}
