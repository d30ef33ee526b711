// Stand-in for an internal class of the Moloco SDK (moloco-sdk), which is not served here. The app's merged
// lambda classes use it as a click callback; kind 2 (the size sheet's loading cover) takes the click and does nothing.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class Q0_2 implements Function1<Object, Object> {
    public final int kind;

    public Q0_2(int kind) { this.kind = kind; }

    @Override
    public Object invoke(Object view) {
        if (kind == 2) return Unit.INSTANCE;
        throw new UnsupportedOperationException("Moloco SDK internal");
    }
}
