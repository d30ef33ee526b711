/*
 * Factory callback picking by classId: 0 builds an AppContextService from the app context and the
 * shared metrics recorder, 1 returns Unit.INSTANCE as a no-value result, and any other id defers
 * to Pl.h().
 */
package com.moloco.sdk.service_locator;

import android.content.Context;

import com.inmobi.media.Pl;
import com.moloco.sdk.acm.recorder.MetricsRecorder;
import com.moloco.sdk.acm.recorder.RecorderProvider;
import com.moloco.sdk.internal.android_context.AndroidContextHolder;
import com.moloco.sdk.internal.services.AppContextService;

import app.ui.callbacks2.NoArgFunction;

import kotlin.Unit;

public final class ServiceProvider implements NoArgFunction {
    public final int classId;

    public ServiceProvider(int i) {
        this.classId = i;
    }

    @Override // app.ui.callbacks2.NoArgFunction
    public final Object invoke() {
        int i = this.classId;
        switch (i) {
            case 0:
                // The context and the recorder are fetched on each call, so each invoke with id 0
                // makes a new AppContextService around whatever those holders return at that
                // moment.
                Context context = AndroidContextHolder.getContext(null);
                MetricsRecorder recorder = RecorderProvider.Holder.getRecorder();
                return new AppContextService(context, recorder);
            case 1:
                return Unit.INSTANCE;
            default:
                return Pl.h();
        }
    }
}
