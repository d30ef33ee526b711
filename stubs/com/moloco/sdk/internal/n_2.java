// Stand-in for an internal class of the Moloco SDK (moloco-sdk), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.moloco.sdk.internal;

import com.moloco.sdk.internal.ortb.model.B_2;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class n_2 {
    private n_2() {
    }

    public static final Lazy<B_2> a = LazyKt.lazy(() -> {
        throw new UnsupportedOperationException("Moloco SDK internal");
    });

    public static Object c(B_2 model) {
        throw new UnsupportedOperationException("Moloco SDK internal");
    }
}
