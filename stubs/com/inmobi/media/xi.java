// Stand-in for an internal class of the InMobi SDK (inmobi-ads), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.inmobi.media;

public final class xi {
    private xi() {
    }

    public static Object b(wi owner) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }
}
