// Stand-in for an internal class of the Moloco SDK, which is not served here. The app's merged lambda
// classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose;

public final class v_2 {
    public final com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.a_2 companion;

    public v_2(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.a_2 companion) {
        this.companion = companion;
    }
}
