/*
 * Chooses a video player: ExoVideoPlayer when requested and its class loaded, else
 * SimpleVideoPlayer, which is also the fallback if creating the Exo player throws.
 */
package ads.ui;

import android.content.Context;
import app.join.AdLog;

public abstract class MediaUtils {
    public static VideoPlayer createVideoPlayer(Context context, boolean preferExoPlayer) {
        if (preferExoPlayer) {
            try {
                if (VideoSupport.exoAvailable) {
                    return new ExoVideoPlayer(context);
                }
            } catch (Throwable e) {
                AdLog.error(null, "MediaUtils error: exception occurred while creating ExoVideoPlayer: " + e.getMessage());
            }
        }
        return new SimpleVideoPlayer(context);
    }

    /**
     * The class probe runs once, at class initialization, and any Throwable from a missing class
     * is caught, leaving exoAvailable false.
     */
    public abstract static class VideoSupport {
        public static final boolean exoAvailable;
        static {
            boolean exoAvailable1;
            try {
                Class.forName(ExoVideoPlayer.class.getName());
                exoAvailable1 = true;
            } catch (Throwable e) {
                exoAvailable1 = false;
                AdLog.debug(null, "ExoPlayer doesn't exist, add ExoPlayer dependency to play video");
            }

            exoAvailable = exoAvailable1;
        }

        public static final boolean supported = true;
    }
}
