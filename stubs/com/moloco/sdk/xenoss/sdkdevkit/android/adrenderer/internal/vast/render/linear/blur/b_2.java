// Stand-in for an internal class of the Moloco SDK, which is not served here. The app's merged lambda
// classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.blur;

public final class b_2 {
    private b_2() {
    }
}
