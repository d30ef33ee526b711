// Stand-in for Moloco's rewarded-interstitial show listener (minified publisher.k_2); the ad SDK is not served
// here, so no such listener is ever created.
package com.moloco.sdk.internal.publisher;

import com.moloco.sdk.publisher.MolocoAd;

public final class k_2 {
    /** Whether the reward is granted as soon as the skip button shows. */
    public boolean e;
    /** The ad unit id. */
    public String d;

    private k_2() {
    }

    /** Grants the reward for [info]. */
    public void a(MolocoAd info) {
    }
}
