// Stand-in for an internal class of the Moloco SDK (moloco-sdk), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion;

public abstract class b_2 {
    private b_2() {
    }
    public static final class d_2 extends b_2 {
        public d_2(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.c_2 error) {
            throw new UnsupportedOperationException("Moloco SDK internal");
        }
    }
}
