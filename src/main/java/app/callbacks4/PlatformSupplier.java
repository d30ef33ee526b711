/*
 * Returns P6_2.c() when kind is 0 and AdLoadCallback.INSTANCE for any other kind, and it checks
 * kind on every invoke.
 */
package app.callbacks4;

import app.ui.callbacks2.NoArgFunction;

import com.inmobi.media.P6_2;

import data.AdLoadCallback;

public final class PlatformSupplier implements NoArgFunction {
    public final int kind;

    public PlatformSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return this.kind == 0 ? P6_2.c() : AdLoadCallback.INSTANCE;
    }
}
