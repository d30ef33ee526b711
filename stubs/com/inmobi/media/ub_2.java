// Stand-in for an internal class of the InMobi SDK (inmobi-ads), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.inmobi.media;

public final class ub_2 {
    private ub_2() {
    }

    public static void a(Ej owner, ub_2 target, String text) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }

    public static Object a(ub_2 owner, Jg_2 payload, Ej value) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }

    public static Object b(ub_2 owner) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }
}
