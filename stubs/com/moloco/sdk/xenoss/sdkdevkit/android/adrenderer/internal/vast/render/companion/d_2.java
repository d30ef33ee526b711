// Stand-in for an internal class of the Moloco SDK (moloco-sdk), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion;

public final class d_2 {
    private d_2() {
    }
    public void l(Object event) {
        throw new UnsupportedOperationException("Moloco SDK internal");
    }
}
