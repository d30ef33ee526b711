/*
 * Factory callback: classId 0 builds the CoreServiceImpl held by CoreServices.coreService, and any
 * other id defers to Pl.b().
 */
package com.moloco.sdk.service_locator;

import androidx.lifecycle.B_2;

import com.inmobi.media.Pl;
import com.moloco.sdk.internal.services.AppStateService;
import com.moloco.sdk.internal.services.CoreServiceImpl;

import app.ui.callbacks2.NoArgFunction;

public final class TrackerServiceProvider implements NoArgFunction {
    public final int classId;

    public TrackerServiceProvider(int i) {
        this.classId = i;
    }

    @Override // app.ui.callbacks2.NoArgFunction
    public final Object invoke() {
        int i = this.classId;
        if (i == 0) {
            // Reads errorHandlerLazy as an AppStateService, so that lazy is built before the core
            // service.
            return new CoreServiceImpl(B_2.i.f, (AppStateService) CoreServices.errorHandlerLazy.getValue());
        }
        return Pl.b();
    }
}
