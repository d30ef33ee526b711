/*
 * Factory callback picking by classId: 0 builds a NetworkServiceImpl from the app context and the
 * shared ortb model, 1 defers to Ld_2.a(), and every other id defers to zd_2.d().
 */
package com.moloco.sdk.service_locator;

import com.inmobi.media.Ld_2;
import com.inmobi.media.zd_2;
import com.moloco.sdk.internal.android_context.AndroidContextHolder;
import com.moloco.sdk.internal.services.NetworkServiceImpl;

import app.ui.callbacks2.NoArgFunction;

public final class NetworkProvider implements NoArgFunction {
    public final int classId;

    public NetworkProvider(int i) {
        this.classId = i;
    }

    @Override // app.ui.callbacks2.NoArgFunction
    public final Object invoke() {
        int i = this.classId;
        if (i == 0) {
            // Reading getOrtbModel here creates that registry value on first use, so
            // TransportServices.transportPayload depends on it.
            return new NetworkServiceImpl(AndroidContextHolder.getContext(null), ServiceRegistry.getOrtbModel());
        }
        if (i == 1) {
            return Ld_2.a();
        }
        return zd_2.d();
    }
}
