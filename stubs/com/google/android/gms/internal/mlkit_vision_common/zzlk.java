// Stand-in for ML Kit's vision-common input-image logger (play-services internal, not served); logs nothing.
package com.google.android.gms.internal.mlkit_vision_common;

public final class zzlk {
    private zzlk() {}

    public static void zza(zzli logger, int imageFormat, int source, long startMs, int height, int width,
                           int byteCount, int rotation) {}
}
