/*
 * Runnable whose kind picks one of three deferred actions on target. Kind 0 hides a camera panel's
 * help hint, kind 1 calls f(false) on target, and any other kind calls s() on a
 * CarouselLayoutManager.
 */
package app.click;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView;

public final class DelayedAction implements Runnable {

    public final int kind;
    public final Object target;

    public DelayedAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                View v = ((CameraPanelView) target).helpHint;
                // The hint view may be null, so it is hidden only when present.
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
                return;
            }
            case 1:
                ((com.google.android.exoplayer2.ui.b_2) target).f(false);
                return;
            default:
                ((CarouselLayoutManager) target).s();
        }
    }
}
