/*
 * Central registry of ortb and bid-related lazies, each built on first getValue and cached for the
 * process. getOrtbEngine and getOrtbModel cast the first two to AdHolder and AiFileUtils. Those
 * typed values feed EventServices, NetworkProvider and TransportProvider, and MediaProvider reads
 * bidResponseHandler as a BlobIndex.
 */
package com.moloco.sdk.service_locator;

import app.actions.LazyValueFactory;

import com.moloco.sdk.internal.MaterializeContinuation;
import com.moloco.sdk.internal.PathBuilder;
import com.moloco.sdk.internal.LegacyBaseline;
import com.moloco.sdk.internal.ortb.OrtbServiceProvider;
import com.moloco.sdk.internal.ortb.model.OrtbModelProvider;
import com.moloco.sdk.internal.services.AiFileUtils;
import com.moloco.sdk.internal.services.AdHolder;
import com.moloco.sdk.internal.services.bidtoken.providers.BidTokenProviders;

import kotlin.LazyKt;
import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class ServiceRegistry {
    /**
     * Kotlin's default lazy runs the initializer once under a lock, so concurrent first reads
     * share one instance; if the initializer throws, the next read tries again.
     */
    @NotNull
    public static final Lazy ortbEngine = LazyKt.lazy(new OrtbServiceProvider(1));
    @NotNull
    public static final Lazy ortbModel = LazyKt.lazy(new OrtbModelProvider(2));
    @NotNull
    public static final Lazy bidTokenProviders = LazyKt.lazy(new BidTokenProviders(1));
    @NotNull
    public static final Lazy adapterRegistry = LazyKt.lazy(new LazyValueFactory(2));
    @NotNull
    public static final Lazy bidResponseHandler = LazyKt.lazy(new LegacyBaseline(2));
    @NotNull
    public static final Lazy bidRequestBuilder = LazyKt.lazy(new MaterializeContinuation(2));
    @NotNull
    public static final Lazy bidResponseParser = LazyKt.lazy(new PathBuilder(2));

    @NotNull
    public static AdHolder getOrtbEngine() {
        return (AdHolder) ortbEngine.getValue();
    }

    @NotNull
    public static AiFileUtils getOrtbModel() {
        return (AiFileUtils) ortbModel.getValue();
    }
}
