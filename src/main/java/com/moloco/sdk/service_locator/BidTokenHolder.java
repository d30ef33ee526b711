/*
 * Exposes one shared bid token value. BidTokenProvider(1) computes it on the first getValue call,
 * and later calls return the cached value.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.internal.services.bidtoken.BidTokenProvider;

import kotlin.LazyKt;
import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class BidTokenHolder {
    @NotNull
    public static final Lazy bidToken = LazyKt.lazy(new BidTokenProvider(1));
}
