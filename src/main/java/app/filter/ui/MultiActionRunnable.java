/*
 * Deferred action chosen by kind: 0 hides a TipBubbleController, 1 realigns a
 * FilterTipBubbleView's arrows, and any other kind finishes a SplashActivity's splash. The target
 * must match the type for its kind.
 */
package app.filter.ui;

import pdf.scanner.scannerapp.free.pdfscanner.guide.SplashActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterTipBubbleView;

public final class MultiActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public MultiActionRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        int i = this.kind;
        if (i == 0) {
            ((TipBubbleController) this.target).hide();
        } else if (i == 1) {
            ((FilterTipBubbleView) this.target).alignArrows();
        } else {
            ((SplashActivity) this.target).finishSplash();
        }
    }
}
