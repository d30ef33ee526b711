// Stand-in for an internal class of the Moloco SDK (moloco-sdk), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast;

public final class i_2 {
    private i_2() {
    }
    public static Object c(java.util.List<?> list, com.moloco.sdk.common_adapter_internal.a_2 common) {
        throw new UnsupportedOperationException("Moloco SDK internal");
    }
}
