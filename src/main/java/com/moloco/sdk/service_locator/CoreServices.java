/*
 * Holds the core lazies: platform info, an app state service, the core service, the error handler
 * and one more value, each built on first read and then cached. The core service's factory,
 * TrackerServiceProvider case 0, reads errorHandlerLazy, so getting the core service first builds
 * that dependency.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.internal.InsertFileCall;
import com.moloco.sdk.internal.error.ErrorHandler;
import com.moloco.sdk.internal.services.CoreService;

import app.sync.AppStateServiceFactory;
import app.sync.PlatformInfoFactory;

import restore.ProviderLambda;

import kotlin.LazyKt;
import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class CoreServices {
    @NotNull
    public static final Lazy platformInfo = LazyKt.lazy(new PlatformInfoFactory(1));
    @NotNull
    public static final Lazy errorHandlerLazy = LazyKt.lazy(new AppStateServiceFactory(1));
    @NotNull
    public static final Lazy coreService = LazyKt.lazy(new TrackerServiceProvider(0));
    @NotNull
    public static final Lazy errorHandlerLazyHolder = LazyKt.lazy(new InsertFileCall(1));
    @NotNull
    public static final Lazy extraLazy = LazyKt.lazy(new ProviderLambda(1));

    @NotNull
    public static CoreService getCoreService() {
        return (CoreService) coreService.getValue();
    }

    @NotNull
    public static ErrorHandler getErrorHandler() {
        return (ErrorHandler) errorHandlerLazyHolder.getValue();
    }
}
