/*
 * Factory callback whose classId selects what invoke returns: 0 assembles a MediaManagerImpl, 1
 * returns a new events service, and any other id defers to y7_2.c(). Case 0 pulls the shared media
 * cache, bid response handler, error handler and transport from the locator classes, so its first
 * call may build each of those.
 */
package com.moloco.sdk.service_locator;

import app.ui.callbacks2.NoArgFunction;

import com.inmobi.media.y7_2;
import com.moloco.sdk.internal.android_context.AndroidContextHolder;
import com.moloco.sdk.internal.services.BlobIndex;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaFetcher;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaLoader;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaManagerImpl;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaStorage;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity;

import app.player.PlayerState;

public final class MediaProvider implements NoArgFunction {
    public final int classId;

    public MediaProvider(int i) {
        this.classId = i;
    }

    @Override // app.ui.callbacks2.NoArgFunction
    public final Object invoke() {
        int i = this.classId;
        if (i == 0) {
            // The loader and the fetcher receive the same cache, handler and transport instances,
            // because each getter returns its Lazy's cached value.
            MediaLoader mediaLoader = new MediaLoader(MediaServices.getMediaCache(), (BlobIndex) ServiceRegistry.bidResponseHandler.getValue(), CoreServices.getErrorHandler(), TransportServices.getTransport());
            return new MediaManagerImpl(MediaServices.getMediaCache(), new MediaFetcher((BlobIndex) ServiceRegistry.bidResponseHandler.getValue(), CoreServices.getErrorHandler(), TransportServices.getTransport()), mediaLoader, new MediaStorage(AndroidContextHolder.getContext(null)));
        }
        if (i != 1) {
            return y7_2.c();
        }
        // Reading the static field makes sure MraidActivity is initialized first.
        PlayerState playerState = MraidActivity.playerState;
        // Gives a fresh EventsService each time this case runs, as EventServices.getEventTracker
        // does.
        return EventServices.getEventTracker();
    }
}
