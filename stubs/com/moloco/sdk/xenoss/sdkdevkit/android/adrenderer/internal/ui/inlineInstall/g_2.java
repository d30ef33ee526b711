// Stand-in for an internal class of the Moloco SDK (moloco-sdk), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.inlineInstall;

public final class g_2 {
    private g_2() {
    }
    /** Metrics recorder; null when none is attached. */
    public Recorder f;
    public final java.util.concurrent.atomic.AtomicBoolean g = new java.util.concurrent.atomic.AtomicBoolean(false);
    public final Data d = new Data();

    public static final class Recorder {
        private Recorder() {
        }

        public void a(com.moloco.sdk.acm.d_2 event) {
            throw new UnsupportedOperationException("Moloco SDK internal");
        }
    }

    public static final class Data {
        public Object b;

        private Data() {
        }
    }
}
