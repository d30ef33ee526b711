/*
 * Holds one process-wide HTTP client. HttpClientProvider(1) creates it on the first read, and
 * later reads reuse it.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.acm.http.HttpClientProvider;

import kotlin.LazyKt;
import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class AcmServices {
    @NotNull
    public static final Lazy httpClient = LazyKt.lazy(new HttpClientProvider(1));
}
