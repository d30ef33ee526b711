// Stand-in for an internal class of the InMobi SDK (inmobi-ads), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.inmobi.media;

import android.content.Context;

public final class r_2 {
    private r_2() {
    }

    public static Object a(Context context) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }
}
