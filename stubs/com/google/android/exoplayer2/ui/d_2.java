// Stand-in for a minified internal class of ExoPlayer's UI module as R8 renamed it in the app; the renamed
// class is not served. The app's merged lambda classes name it only in branches that objects of it reach; none exists here.
package com.google.android.exoplayer2.ui;

public final class d_2 extends android.widget.FrameLayout {
    public app.format.TrackSelector h0;
    public final Labels f = null;
    public final android.widget.PopupWindow k = null;

    private d_2(android.content.Context context) {
        super(context);
    }

    public static final class Labels {
        public final String[] b = new String[2];

        private Labels() {
        }
    }

    /** The audio-track click handler of the settings popup. */
    public static final class a_2 {
        public final d_2 this$0$ = null;

        private a_2() {
        }
    }

    /** The text-track click handler of the settings popup. */
    public static final class i_2 {
        public final d_2 this$0$ = null;

        private i_2() {
        }
    }

    /** A click of the player control view (app/ui/callbacks/ActionClickListener kind 0). */
    public static void a(d_2 view) {
        throw new UnsupportedOperationException("ExoPlayer UI internal");
    }

    public android.view.View z;
    public Object g;
    public Object i;

    public void d(Object adapter, android.view.View anchor) {
        throw new UnsupportedOperationException("ExoPlayer UI internal");
    }

    /** A row of the settings popup. */
    public abstract static class f_2 extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        public d_2 this$0;

        protected f_2(android.view.View view) {
            super(view);
        }
    }
}
