// Stand-in for an internal class of the Moloco SDK (moloco-sdk), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.moloco.sdk.acm.db;

public final class j_2 {
    private j_2() {
    }
}
