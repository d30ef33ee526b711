/*
 * Deferred task whose kind picks one of three actions using target and argument: completing a
 * filter item's completion view, showing the first file of a list in PDFPreviewActivity, or
 * passing ad metadata to Qm.a.
 */
package app.filter.ui;

import app.collections.CollectionUtils2;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.media.Qm;

import java.util.ArrayList;

import pdf.scanner.scannerapp.free.pdfscanner.process.filter.AnimationEndListener;
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterAdapter;
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchRunnable(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public final void run() {
        int i = this.kind;
        if (i == 0) {
            FilterAdapter.FilterViewHolder filterViewHolder = (FilterAdapter.FilterViewHolder) this.target;
            // Completes only when the holder still refers to the listener this task was built with
            // and its progress panel is visible (0 is View.VISIBLE). A holder rebound to another
            // listener in the meantime is left alone.
            if (filterViewHolder.revealListener == ((AnimationEndListener) this.argument) && filterViewHolder.progressPanel.getVisibility() == 0) {
                filterViewHolder.completeView.complete();
            }
        } else if (i == 1) {
            int i2 = PDFPreviewActivity.STATIC_INIT;
            ((PDFPreviewActivity) this.target).showFile((String) CollectionUtils2.firstOrNull((ArrayList) this.argument));
        } else {
            Qm qm = (Qm) this.target;
            Qm.a(qm, (AdMetaInfo) this.argument);
        }
    }
}
