// Stand-in for an internal class of the InMobi SDK (inmobi-ads), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.inmobi.media;

public final class n1_2 {
    private n1_2() {
    }
    public static Object a(n1_2 owner, kotlin.jvm.functions.Function0<?> onDone, kotlin.jvm.functions.Function1<?, ?> onError) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }
}
