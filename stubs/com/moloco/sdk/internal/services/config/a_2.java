// Stand-in for an internal class of the Moloco SDK (moloco-sdk), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.moloco.sdk.internal.services.config;

public final class a_2 {
    private a_2() {}

    public Object b(Class<?> type, Object defaultValue) {
        throw new UnsupportedOperationException("Moloco SDK internal");
    }
}
