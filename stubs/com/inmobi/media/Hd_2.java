// Stand-in for an internal class of the InMobi SDK (inmobi-ads), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.inmobi.media;

public final class Hd_2 {
    private Hd_2() {
    }
    public static Object a(Hd_2 owner, com.inmobi.ads.InMobiNative ad) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }

    public static Object c(Hd_2 owner, com.inmobi.ads.InMobiNative ad) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }

    public static Object e(Hd_2 owner, com.inmobi.ads.InMobiNative ad) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }

    public static Object d(Hd_2 owner, com.inmobi.ads.InMobiNative ad) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }

    public static Object f(Hd_2 owner, com.inmobi.ads.InMobiNative ad) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }

    public static Object g(Hd_2 owner, com.inmobi.ads.InMobiNative ad) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }
}
