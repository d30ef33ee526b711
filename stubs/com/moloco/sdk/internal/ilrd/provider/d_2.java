// Stand-in for a Moloco impression-level revenue data provider (minified d_2); the ad SDK is not served here.
package com.moloco.sdk.internal.ilrd.provider;

import flow.MutableStateHolder;

public final class d_2 {
    /** The provider's state. */
    public final MutableStateHolder f = new MutableStateHolder<Object>(null);

    private d_2() {
    }
}
