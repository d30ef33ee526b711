/*
 * A runnable that aligns a result popup's text view with an anchor view by comparing their
 * on-screen rectangles. It matches the right edges in RTL layouts and the left edges otherwise.
 */
package app.dialog;

import android.graphics.Rect;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.util4.ToastUtilsKtKt;

public final class PositionAdjuster implements Runnable {
    public final ResultPopupView state;
    public final View anchorView;
    public final AppCompatTextView textView;

    public PositionAdjuster(View view, AppCompatTextView appCompatTextView, ResultPopupView resultPopupView) {
        this.anchorView = view;
        this.textView = appCompatTextView;
        this.state = resultPopupView;
    }

    // Shifts the text view so its edge lines up with the anchor view, mirrored for RTL layouts.
    @Override
    public final void run() {
        Rect rect = new Rect();
        this.anchorView.getGlobalVisibleRect(rect);
        Rect rect2 = new Rect();
        View view = this.textView;
        view.getGlobalVisibleRect(rect2);
        if (ToastUtilsKtKt.isRtl(this.state.getActivity())) {
            // Adding the current translation back gives the total shift from the untranslated
            // position. With anchor right 300, text right 280 and translation 0, the shift is 20;
            // a rerun after alignment yields 20 again and changes nothing.
            int i = rect.right - rect2.right + (int) view.getTranslationX();
            if (((float) i) != view.getTranslationX()) {
                view.setLeft(view.getLeft() - i);
                view.setTranslationX((float) i);
                view.requestLayout();
                return;
            }
            return;
        }
        int i2 = rect.left - rect2.left + (int) view.getTranslationX();
        // Layout is requested only when the shift has changed, so repeated runs stop once the
        // edges match.
        if (((float) i2) != view.getTranslationX()) {
            view.setTranslationX((float) i2);
            view.setLeft(view.getLeft() - i2);
            view.requestLayout();
        }
    }
}
