// Stand-in for an internal class of the InMobi SDK (inmobi-ads), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.inmobi.ads;

// The public native-ad class of the SDK; here no ad is ever loaded, so no object of it exists.
public final class InMobiNative {
    private InMobiNative() {
    }
}
