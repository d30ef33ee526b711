/*
 * Holds the transport, the network service, the persistent transport store and the persistent
 * transport as lazy values, with typed getters for two of them. transport and transportPayload
 * depend on the ortb values in ServiceRegistry, so reading either one first also builds those.
 */
package com.moloco.sdk.service_locator;

import app.ui.handlers.ResourceHolder;

import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransport;

import kotlin.LazyKt;
import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class TransportServices {
    @NotNull
    public static final Lazy transport = LazyKt.lazy(new TransportProvider(0));
    @NotNull
    public static final Lazy transportPayload = LazyKt.lazy(new NetworkProvider(0));
    @NotNull
    public static final Lazy transportLazy = LazyKt.lazy(new PersistentTransportProvider(0));
    @NotNull
    public static final Lazy persistentTransport = LazyKt.lazy(new syncOperationDao(0));

    @NotNull
    public static ResourceHolder getTransport() {
        return (ResourceHolder) transport.getValue();
    }

    @NotNull
    public static PersistentTransport getPersistentTransport() {
        return (PersistentTransport) persistentTransport.getValue();
    }
}
