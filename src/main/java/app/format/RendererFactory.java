/*
 * Builds the full array of renderers for a handler, given four component listeners from the
 * player.
 */
package app.format;

import android.os.Handler;

public interface RendererFactory {
	Renderer[] createRenderers(Handler handler,PlayerImpl.ComponentListener videoListener,PlayerImpl.ComponentListener audioListener,PlayerImpl.ComponentListener textListener,PlayerImpl.ComponentListener metadataListener);
}
