// Stand-in for an internal class of the Moloco SDK (moloco-sdk), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.moloco.sdk.internal;

public final class MolocoLogger {
    private MolocoLogger() {
    }

    public static void info(String tag, String message) {
        android.util.Log.i(tag, message);
    }
}
