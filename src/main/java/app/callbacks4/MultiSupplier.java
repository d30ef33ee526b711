/*
 * Returns one of three values, selected by the kind fixed at construction. Kind 0 gives P6_2.a()
 * and kind 1 gives hi.g(), while any other kind, negative included, gives DriveClient.INSTANCE.
 */
package app.callbacks4;

import app.ui.callbacks2.NoArgFunction;

import com.inmobi.media.P6_2;
import com.inmobi.media.hi;

import data.DriveClient;

/**
 * The type Multi supplier.
 */
public final class MultiSupplier implements NoArgFunction {
    /**
     * Selects which value invoke() returns.
     */
    public final int kind;

    public MultiSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return P6_2.a();
            case 1:
                return hi.g();
            default:
                return DriveClient.INSTANCE;
        }
    }
}
