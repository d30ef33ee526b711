// Stand-in for a minified internal class of Firebase / ExoPlayer as R8 renamed it in the app; the renamed class is
// not served. The app's merged lambda classes name it only in branches that objects of it reach; none exists here.
package com.google.firebase.storage;

public final class s_2 {
    private s_2() {
    }
    public interface a_2<L, S> {
        void c(L listener, S state);
    }
}
