// Stand-in for ML Kit's vision-common logging tag (play-services internal, not served); logs nothing.
package com.google.android.gms.internal.mlkit_vision_common;

public final class zzli {
    private final String name;

    private zzli(String name) { this.name = name; }

    public static zzli zzb(String name) { return new zzli(name); }
}
