/*
 * Returns the result of P6_2.f(), calling it again on every invoke.
 */
package app.callbacks4;

import app.ui.callbacks2.NoArgFunction;

import com.inmobi.media.P6_2;

public final class ProviderSupplier implements NoArgFunction {
    @Override
    public final Object invoke() {
        return P6_2.f();
    }
}
