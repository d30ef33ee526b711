// Stand-in for a minified internal class of Firebase / ExoPlayer as R8 renamed it in the app; the renamed class is
// not served. The app's merged lambda classes name it only in branches that objects of it reach; none exists here.
package com.google.firebase.storage;

public final class o_2 extends com.google.android.gms.tasks.Task<Object> {
    private o_2() {
    }

    public static final class a_2 {
        private a_2() {
        }

        public Exception a() {
            throw new UnsupportedOperationException("library internal");
        }
    }
}
