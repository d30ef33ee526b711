// Stand-in for an internal class of the Moloco SDK (moloco-sdk), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media;

public final class f_2 {
    public f_2(h_2 owner) {
        throw new UnsupportedOperationException("Moloco SDK internal");
    }
}
