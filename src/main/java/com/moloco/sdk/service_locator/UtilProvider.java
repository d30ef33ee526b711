/*
 * Factory callback by classId: 0 builds a new PlatformInfoServiceImpl, which
 * PlatformModule.platformInfo caches; 1 creates a state starting at 0.0f with the default policy;
 * and other ids defer to y7_2.d().
 */
package com.moloco.sdk.service_locator;

import app.util2.StateFactory;
import app.util2.StatePolicy;

import com.inmobi.media.y7_2;
import com.moloco.sdk.internal.services.PlatformInfoServiceImpl;

import app.ui.callbacks2.NoArgFunction;

public final class UtilProvider implements NoArgFunction {
    public final int classId;

    public UtilProvider(int i) {
        this.classId = i;
    }

    @Override // app.ui.callbacks2.NoArgFunction
    public final Object invoke() {
        int i = this.classId;
        if (i == 0) {
            return new PlatformInfoServiceImpl();
        }
        if (i == 1) {
            return StateFactory.create(0.0f, StatePolicy.DEFAULT);
        }
        return y7_2.d();
    }
}
