// Stand-in for an internal class of the InMobi SDK (inmobi-ads), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.inmobi.media;

public final class Fi {
    private Fi() {
    }

    public static Object a(Fi owner, qi permission) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }

    public static Object a(Fi owner, Ai value) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }
}
