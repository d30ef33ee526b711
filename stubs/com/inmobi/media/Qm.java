// Stand-in for an internal class of the InMobi SDK (inmobi-ads), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.inmobi.media;

public final class Qm {
    private Qm() {
    }

    public static void c(Qm owner) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }

    public static void b(Qm owner) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }
}
