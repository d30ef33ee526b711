// Stand-in for an internal class of the InMobi SDK (inmobi-ads), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.inmobi.media;

public final class Ff_2 {
    private Ff_2() {
    }

    public static Object a(Ff_2 owner, boolean value) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }

    public static Object b(Ff_2 owner, boolean value) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }
}
