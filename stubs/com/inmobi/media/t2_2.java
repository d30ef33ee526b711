// Stand-in for an internal class of the InMobi SDK (inmobi-ads), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.inmobi.media;

public final class t2_2 {
    private t2_2() {
    }
    public static void b(t2_2 owner) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }

    public static void d(t2_2 owner) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }

    public static Object a(t2_2 owner, B6_2 value) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }
}
