// Stand-in for the Moloco ad renderer's button tracker (minified ui.z_2); the ad SDK is not served here.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui;

import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.a_2.a_3.c_2;

public interface z_2 {
    /** Records that [button] was shown or pressed. */
    void k(c_2 button);
}
