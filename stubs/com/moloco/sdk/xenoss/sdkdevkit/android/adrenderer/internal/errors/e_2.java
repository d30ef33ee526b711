// Stand-in for an internal class of the Moloco SDK, which is not served here. The app's merged lambda
// classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors;

public final class e_2 {
    private e_2() {
    }

    public static Object a(d_2 error) {
        throw new UnsupportedOperationException("Moloco SDK internal");
    }
}
