// Stand-in for a Moloco ad renderer callback (minified A_2) that kind 1 of app.click.CameraSetupRunnable runs; the ad SDK is not served here.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal;

public interface A_2 {
    void invoke();
}
