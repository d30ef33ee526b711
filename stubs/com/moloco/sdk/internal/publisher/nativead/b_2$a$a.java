// Stand-in for an internal class of the Moloco SDK (a native-ad click action, minified), which is not served
// here. The app's merged lambda classes name it only in a branch that objects of the SDK reach.
package com.moloco.sdk.internal.publisher.nativead;

public final class b_2$a$a {
    private b_2$a$a() {
    }

    public void invoke() {
        throw new UnsupportedOperationException("Moloco SDK internal");
    }
}
