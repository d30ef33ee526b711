// Stand-in for an internal class of the Moloco SDK (moloco-sdk), which is not served here. The app's merged
// lambda classes use it as a lazy value: kind 7 is the enabled tint of the signature pad's undo/redo buttons.
package com.moloco.sdk.internal;

import android.graphics.Color;
import kotlin.jvm.functions.Function0;

public final class D_2 implements Function0<Object> {
    public final int kind;

    public D_2(int kind) { this.kind = kind; }

    @Override
    public Object invoke() {
        if (kind == 7) return Color.parseColor("#1F2329");
        throw new UnsupportedOperationException("Moloco SDK internal");
    }
}
