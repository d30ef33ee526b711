/*
 * Factory callback by classId: 0 wraps a BlobMove over the ortb engine and model in a resource
 * holder, 1 and 2 return Unit.INSTANCE, and other ids defer to bm.a().
 */
package com.moloco.sdk.service_locator;

import app.sync2.BlobMove;

import app.ui.handlers.ResourceHolders;

import com.inmobi.media.bm;

import kotlin.Unit;

import app.ui.callbacks2.NoArgFunction;

public final class TransportProvider implements NoArgFunction {
    public final int classId;

    public TransportProvider(int i) {
        this.classId = i;
    }

    @Override // app.ui.callbacks2.NoArgFunction
    public final Object invoke() {
        int i = this.classId;
        if (i == 0) {
            // The engine's and the model's invoke results are taken once, when this case runs for
            // TransportServices.transport.
            return ResourceHolders.create(new BlobMove(1, ServiceRegistry.getOrtbEngine().invoke(), ServiceRegistry.getOrtbModel().invoke()));
        }
        if (i == 1) {
            return Unit.INSTANCE;
        }
        if (i == 2) {
            return Unit.INSTANCE;
        }
        return bm.a();
    }
}
