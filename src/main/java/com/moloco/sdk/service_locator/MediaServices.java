/*
 * Keeps the shared media cache and media manager as lazy values with typed getters. The manager's
 * factory, MediaProvider case 0, calls getMediaCache. Reading the manager first therefore also
 * creates the cache, and both then use the same cache instance.
 */
package com.moloco.sdk.service_locator;

import app.tasks.FactoryTask;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaCache;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaManager;

import kotlin.LazyKt;
import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class MediaServices {
    @NotNull
    public static final Lazy mediaCache = LazyKt.lazy(new FactoryTask(1));
    @NotNull
    public static final Lazy mediaManager = LazyKt.lazy(new MediaProvider(0));

    @NotNull
    public static MediaManager getMediaManager() {
        return (MediaManager) mediaManager.getValue();
    }

    @NotNull
    public static MediaCache getMediaCache() {
        return (MediaCache) mediaCache.getValue();
    }
}
