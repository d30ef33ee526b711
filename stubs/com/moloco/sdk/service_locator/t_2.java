// Stand-in for an internal class of the Moloco SDK (moloco-sdk), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.moloco.sdk.service_locator;

public final class t_2 {
    private t_2() {
    }
    public static t_2 b() {
        throw new UnsupportedOperationException("Moloco SDK internal");
    }

    public void a(Object event) {
        throw new UnsupportedOperationException("Moloco SDK internal");
    }
}
