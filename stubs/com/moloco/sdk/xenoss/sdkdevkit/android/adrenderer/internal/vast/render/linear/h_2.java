// Stand-in for an internal class of the Moloco SDK (moloco-sdk), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear;

public final class h_2 {
    private h_2() {
    }
    public final com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.h0_2.Flow A = null;

    public void x() {
        throw new UnsupportedOperationException("Moloco SDK internal");
    }

    public void y() {
        throw new UnsupportedOperationException("Moloco SDK internal");
    }

    public void z(Object progress) {
        throw new UnsupportedOperationException("Moloco SDK internal");
    }
}
