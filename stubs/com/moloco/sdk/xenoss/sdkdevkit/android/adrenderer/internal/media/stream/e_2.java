// Stand-in for an internal class of the Moloco SDK (moloco-sdk), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream;

public final class e_2 {
    private e_2() {
    }

    /** A stream event. */
    public static final class b_2 {
        private b_2() {
        }
    }

    /** A stream event (named by the app's ActivityActionRouter branch 2). */
    public static final class a_2 {
        private a_2() {
        }
    }
}
