/*
 * Deferred UI task chosen by kind: kind 0 realigns a FilterTipBubbleView's arrows, kind 1 syncs a
 * dropdown's end icon with its popup, and any other kind moves a SplashActivity to page 1.
 */
package app.filter.ui;

import app.textfield.DropdownMenuDelegate;

import pdf.scanner.scannerapp.free.pdfscanner.guide.SplashActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterTipBubbleView;

public final class MixedTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public MixedTaskRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        int i = this.kind;
        if (i == 0) {
            ((FilterTipBubbleView) this.target).alignArrows();
        } else if (i == 1) {
            DropdownMenuDelegate delegate = (DropdownMenuDelegate) this.target;
            // The popup state is read once and used for both the icon and the stored flag, so the
            // two always agree.
            boolean isPopupShowing = delegate.autoCompleteView.isPopupShowing();
            delegate.updateEndIcon(isPopupShowing);
            delegate.popupShowing = isPopupShowing;
        } else {
            ((SplashActivity) this.target).setPage(1);
        }
    }
}
