/*
 * Factory callback picking by classId. Id 0 builds a PersistentTransportStore on the app context.
 * Id 1 forces RemoteRecordManager's class to load and then returns the fixed string
 * "remoteManager". Any other id defers to zd_2.b().
 */
package com.moloco.sdk.service_locator;

import com.inmobi.media.zd_2;
import com.moloco.sdk.internal.android_context.AndroidContextHolder;
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransportStore;

import sync.remote.RemoteRecordManager;

import app.sync.semaphore.FairSemaphore;

import app.ui.callbacks2.NoArgFunction;

public final class PersistentTransportProvider implements NoArgFunction {
    public final int classId;

    public PersistentTransportProvider(int i) {
        this.classId = i;
    }

    @Override // app.ui.callbacks2.NoArgFunction
    public final Object invoke() {
        int i = this.classId;
        if (i == 0) {
            // When reached through TransportServices.transportLazy, this store is built once and
            // then reused.
            return new PersistentTransportStore(AndroidContextHolder.getContext(null));
        }
        if (i != 1) {
            return zd_2.b();
        }
        // Reading the static field makes sure RemoteRecordManager is initialized first.
        FairSemaphore fairSemaphore = RemoteRecordManager.LOG;
        return "remoteManager";
    }
}
