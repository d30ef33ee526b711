/*
 * Supplier whose invoke returns whatever the static Pl.e() returns.
 */
package app.callbacks4;

import Fd.a_2;

import com.inmobi.media.Pl;

public final class PlESupplier implements a_2 {
    @Override // Fd.a_2
    public final Object invoke() {
        return Pl.e();
    }
}
