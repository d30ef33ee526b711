// Stand-in for a minified internal class of Firebase / ExoPlayer as R8 renamed it in the app; the renamed class is
// not served. The app's merged lambda classes name it only in branches that objects of it reach; none exists here.
package com.google.firebase.storage;

public final class p_2 {
    private p_2() {
    }
    public static final p_2 c = null;

    public void a(o_2 task) {
        throw new UnsupportedOperationException("library internal");
    }
}
