/*
 * Mutes haptic channels on the caller's AudioAttributes builder in place; this setter needs API
 * 29.
 */
package app.audio;

import android.media.AudioAttributes;

public final class HapticMuter {

    public static void muteHaptics(AudioAttributes.Builder builder) {
        builder.setHapticChannelsMuted(true);
    }
}
