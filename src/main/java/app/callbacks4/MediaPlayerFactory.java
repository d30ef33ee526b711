/*
 * Creates a new MediaPlayer for the given Context on every call.
 */
package app.callbacks4;

import android.content.Context;
import android.media.MediaPlayer;

public final class MediaPlayerFactory {
    public static MediaPlayer createPlayer(Context context) {
        return new MediaPlayer(context);
    }
}
