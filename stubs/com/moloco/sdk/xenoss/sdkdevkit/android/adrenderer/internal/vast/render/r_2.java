// Stand-in for a Moloco VAST render state holding one flag (minified r_2); the ad SDK is not served here.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render;

public final class r_2 {
    public final boolean a;

    public r_2(boolean value) {
        this.a = value;
    }
}
