// Stand-in for an internal class of the InMobi SDK (inmobi-ads), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.inmobi.media;

public final class Aq {
    private Aq() {
    }
    public static void a(Aq owner) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }
}
