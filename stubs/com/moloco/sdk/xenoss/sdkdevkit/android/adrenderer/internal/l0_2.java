// Stand-in for the Moloco ad renderer's link opener (minified l0_2); the ad SDK is not served here.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal;

public interface l0_2 {
    /** Opens [url]. */
    void a(String url);
}
