// Stand-in for an internal class of the Moloco SDK (moloco-sdk), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.moloco.sdk.acm.db;

public final class c_2 {
    private c_2() {
    }
    public static final class a_2 {
        private a_2() {
        }

        public static Object a(j_2 owner, kotlin.coroutines.Continuation<?> continuation) {
            throw new UnsupportedOperationException("Moloco SDK internal");
        }
    }
}
