// Stand-in for the Google Mobile Ads SDK (play-services-ads), which is not served here: no ad is ever filled.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Ends every ad request of this stand-in: the load callback hears "no fill" on the main thread. */
public final class NoFill {
    private NoFill() {
    }

    public static void report(AdLoadCallback<?> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(
                new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads")));
    }
}
