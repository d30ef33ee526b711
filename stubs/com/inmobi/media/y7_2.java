// Stand-in for an internal class of the InMobi SDK (com.inmobi.media), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.inmobi.media;

public final class y7_2 {
    private y7_2() {}

    public static Object a() {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }
}
