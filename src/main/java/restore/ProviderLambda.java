/*
 * A no-argument callback whose kind, fixed at construction, picks the result: kind 0 yields Unit,
 * and any other kind builds a new object on each call.
 */
package restore;

import kotlin.Unit;

import app.ui.callbacks2.NoArgFunction;

public final class ProviderLambda implements NoArgFunction {

    public final int kind;

    public ProviderLambda(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return Unit.INSTANCE;
            default:
                return new com.moloco.sdk.internal.ilrd.n_2(com.moloco.sdk.internal.android_context.b_2.a(null));

        }
    }
}
