/*
 * Keeps one shared ConfigService, built through ConfigProvider case 0 on first access and then
 * reused.
 */
package com.moloco.sdk.service_locator;

import kotlin.LazyKt;
import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class ConfigHolder {
    @NotNull
    public static final Lazy config = LazyKt.lazy(new ConfigProvider(0));
}
