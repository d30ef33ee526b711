// Stand-in for an internal class of the Moloco SDK (moloco-sdk), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.moloco.sdk.internal.services;

import android.content.Context;

public final class w_2 {
    public final Context a;

    public w_2(Context a) { this.a = a; }
}
