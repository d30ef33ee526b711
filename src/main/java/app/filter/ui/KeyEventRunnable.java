/*
 * Deferred UI task whose target is a KeyEvent.Callback, which both views and activities implement.
 * Kind 0 realigns a FilterTipBubbleView's arrows, and any other kind moves a SplashActivity to
 * page 1.
 */
package app.filter.ui;

import android.view.KeyEvent;

import pdf.scanner.scannerapp.free.pdfscanner.guide.SplashActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterTipBubbleView;

public final class KeyEventRunnable implements Runnable {
    public final int kind;
    public final KeyEvent.Callback target;

    public KeyEventRunnable(KeyEvent.Callback callback, int i) {
        this.kind = i;
        this.target = callback;
    }

    @Override
    public final void run() {
        // Any nonzero kind takes the splash branch, so the target must then be a SplashActivity.
        if (this.kind != 0) {
            ((SplashActivity) this.target).setPage(1);
        } else {
            ((FilterTipBubbleView) this.target).alignArrows();
        }
    }
}
