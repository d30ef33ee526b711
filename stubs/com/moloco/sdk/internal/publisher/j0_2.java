// Stand-in for an internal class of the Moloco SDK (moloco-sdk), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.moloco.sdk.internal.publisher;

public final class j0_2 {
    private j0_2() {
    }
    public void a(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.c_2 error) {
        throw new UnsupportedOperationException("Moloco SDK internal");
    }
}
