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
}
