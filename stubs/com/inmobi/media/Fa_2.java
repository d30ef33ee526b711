// Stand-in for an internal class of the InMobi SDK (com.inmobi.media), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.inmobi.media;

public final class Fa_2 {
    private Fa_2() {
    }
}
