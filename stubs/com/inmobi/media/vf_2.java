// Stand-in for an internal class of the InMobi SDK (com.inmobi.media), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.inmobi.media;

public final class vf_2 {
    private vf_2() {
    }

    public static Object a(vf_2 target) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }

    public static Object h(vf_2 target) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }
}
