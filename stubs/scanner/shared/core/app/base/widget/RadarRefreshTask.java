// Stand-in for the refresh loop of the maker's shared core library (scanner.shared.core.app.base.widget),
// which RadarView posts while it is attached: redraw, then come again after the view's delay.
package scanner.shared.core.app.base.widget;

import pdf.scanner.scannerapp.free.pdfscanner.view.RadarView;

public final class RadarRefreshTask implements Runnable {
    private final RadarView view;

    public RadarRefreshTask(RadarView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (!view.attached) return;
        view.invalidate();
        view.postDelayed(this, view.refreshDelay);
    }
}
