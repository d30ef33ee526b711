// Stand-in for an internal class of the InMobi SDK (inmobi-ads), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.inmobi.media;

public final class oi {
    private oi() {
    }

    public static Object c(app.ui.callbacks2.OneArgFunction owner, android.view.View view) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }

    public static Object e(app.ui.callbacks2.OneArgFunction owner, android.view.View view) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }

    public static Object a(Fd.l_2 owner, android.view.View view) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }

    public static Object b(Fd.l_2 owner, android.view.View view) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }

    public static Object d(app.ui.callbacks2.OneArgFunction owner, android.view.View view) {
        throw new UnsupportedOperationException("InMobi SDK internal");
    }
}
