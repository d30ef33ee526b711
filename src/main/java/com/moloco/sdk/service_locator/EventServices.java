/*
 * Wires the events service from lazily held collaborators spread over several locator classes.
 * acmHttp and acmServices are cached here. userTracker builds a UserTrackerImpl that itself reads
 * acmHttp. getEventTracker gathers eight dependencies from ServiceRegistry, TransportServices,
 * PlatformModule and this class.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.acm.http.AcmHttpProvider;
import com.moloco.sdk.acm.services.AcmServiceProvider;
import com.moloco.sdk.internal.services.AdapterRegistry;
import com.moloco.sdk.internal.services.NetworkService;
import com.moloco.sdk.internal.services.UnityService;
import com.moloco.sdk.internal.services.events.EventsService;
import com.moloco.sdk.internal.services.proto.ProtoService;
import com.moloco.sdk.internal.services.usertracker.UserTracker;
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.SdkCoreService;

import kotlin.LazyKt;
import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class EventServices {
    @NotNull
    public static final Lazy acmHttp = LazyKt.lazy(new AcmHttpProvider(1));
    @NotNull
    public static final Lazy userTracker = LazyKt.lazy(new UserTrackerProvider());
    @NotNull
    public static final Lazy acmServices = LazyKt.lazy(new AcmServiceProvider(1));

    @NotNull
    public static EventsService getEventTracker() {
        return new EventsService(ServiceRegistry.getOrtbEngine(), (NetworkService) TransportServices.transportPayload.getValue(), ServiceRegistry.getOrtbModel(), (AdapterRegistry) ServiceRegistry.adapterRegistry.getValue(), (UserTracker) userTracker.getValue(), (UnityService) PlatformModule.unityBridgeLazy.getValue(), (ProtoService) PlatformModule.deviceInfo.getValue(), (SdkCoreService) acmServices.getValue());
    }
}
