/*
 * Process-wide holder with a singleton INSTANCE, a volatile slot for a cached SdkComponent, and
 * three values built lazily by the ClassModel, CameraMoreMenu and AdLoadHandler factories.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.internal.ClassModel;
import com.moloco.sdk.internal.CameraMoreMenu;
import com.moloco.sdk.internal.AdLoadHandler;
import com.moloco.sdk.internal.SdkComponent;

import kotlin.LazyKt;
import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GlobalServices {
    @NotNull
    public static final GlobalServices INSTANCE = new GlobalServices();
    /**
     * Volatile, so a write on one thread is visible to readers on other threads; it is null until
     * something assigns it.
     */
    @Nullable
    public static volatile SdkComponent cachedComponent;
    @NotNull
    public static final Lazy componentLazy = LazyKt.lazy(new ClassModel(2));
    @NotNull
    public static final Lazy secondaryLazy = LazyKt.lazy(new CameraMoreMenu(2));
    @NotNull
    public static final Lazy tertiaryLazy = LazyKt.lazy(new AdLoadHandler(1));
}
