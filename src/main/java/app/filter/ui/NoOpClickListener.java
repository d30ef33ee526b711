/*
 * Click listener with no effect: onClick only reads AdjustFilterBottomView.STATIC_INIT and ignores
 * the view.
 */
package app.filter.ui;

import android.view.View;

import pdf.scanner.scannerapp.free.pdfscanner.process.filter.AdjustFilterBottomView;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        int i = AdjustFilterBottomView.STATIC_INIT;
    }
}
