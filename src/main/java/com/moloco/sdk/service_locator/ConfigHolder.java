package com.moloco.sdk.service_locator;

import unsigned.LazyKt;
import unsigned.LazyValue;

import org.jetbrains.annotations.NotNull;

public final class ConfigHolder {
    /**
     * One shared ConfigService, built by ConfigProvider(0) on first read.
     */
    @NotNull
    public static final LazyValue config = LazyKt.lazy(new ConfigProvider(0));
}
