// Stand-in for an internal class of the Moloco SDK (moloco-sdk), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.moloco.sdk.service_locator;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class f_2 {
    private f_2() {}

    public static final Lazy<Object> a = LazyKt.lazy(() -> {
        throw new UnsupportedOperationException("Moloco SDK internal");
    });
}
