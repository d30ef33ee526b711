/*
 * Groups the platform-level lazies: platform info, device info, two Unity bridge values and a
 * fallback, plus typed getters for platform info and the Unity bridge. createRenderer does not
 * cache; it builds a new AdRendererBridge on the app context at every call.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.internal.UnityBridge;
import com.moloco.sdk.internal.android_context.AndroidContextHolder;
import com.moloco.sdk.internal.services.PlatformInfoService;
import com.moloco.sdk.internal.unity_bridge.UnityBridgeProvider;
import com.moloco.sdk.internal.unity_bridge.UnityServiceProvider;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRendererBridge;

import kotlin.LazyKt;
import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class PlatformModule {
    @NotNull
    public static final Lazy platformInfo = LazyKt.lazy(new UtilProvider(0));
    /**
     * EventServices reads this value as the ProtoService argument of each EventsService it builds.
     */
    @NotNull
    public static final Lazy deviceInfo = LazyKt.lazy(new DeviceInfoProvider(0));
    /**
     * Holds the UnityService that EventServices.getEventTracker casts and passes on; unityBridge
     * below is a separate lazy cast to UnityBridge.
     */
    @NotNull
    public static final Lazy unityBridgeLazy = LazyKt.lazy(new UnityServiceProvider(1));
    @NotNull
    public static final Lazy unityBridge = LazyKt.lazy(new UnityBridgeProvider(1));
    @NotNull
    public static final Lazy fallbackLazy = LazyKt.lazy(new FallbackProvider(0));

    @NotNull
    public static AdRendererBridge createRenderer() {
        return new AdRendererBridge(AndroidContextHolder.getContext(null));
    }

    @NotNull
    public static PlatformInfoService getPlatformInfo() {
        return (PlatformInfoService) platformInfo.getValue();
    }

    @NotNull
    public static UnityBridge getUnityBridge() {
        return (UnityBridge) unityBridge.getValue();
    }
}
