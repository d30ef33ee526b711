// Stand-in for a Moloco ad button description (minified c_2); the ad SDK is not served here.
package com.moloco.sdk.xenoss.sdkdevkit.android.core.services.a_2.a_3;

public final class c_2 {
}
