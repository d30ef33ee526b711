// Stand-in for ExoPlayer's player-control layout manager (exoplayer-ui) under the name the app's merged
// lambda classes use; the renamed class is not served and no object of it exists here.
package app.ui.callbacks;

public final class LegacyBaseline {
    public final android.view.View root = null;
    public final android.view.ViewGroup primaryRow = null;
    public final android.view.ViewGroup overflowRow = null;
    public final android.view.View moreButton = null;
    public final android.view.View moreView = null;
    public final android.view.View indicatorView = null;
    public final android.animation.ValueAnimator showAnimator = null;
    public final android.animation.ValueAnimator hideAnimator = null;
    public final android.animation.ValueAnimator fadeInAnimator = null;
    public final android.animation.ValueAnimator fadeOutAnimator = null;
    public boolean visible;

    private LegacyBaseline() {
    }

    /** Width of a view with its horizontal margins; 0 for no view. */
    public static int measureWidth(android.view.View view) {
        if (view == null) {
            return 0;
        }
        int width = view.getWidth();
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof android.view.ViewGroup.MarginLayoutParams) {
            android.view.ViewGroup.MarginLayoutParams margins = (android.view.ViewGroup.MarginLayoutParams) params;
            width += margins.leftMargin + margins.rightMargin;
        }
        return width;
    }

    public void setState(int state) {
        throw new UnsupportedOperationException("library internal");
    }

    public void refresh() {
        throw new UnsupportedOperationException("library internal");
    }

    public void resetTimer() {
        throw new UnsupportedOperationException("library internal");
    }
}
