/*
 * Kind 0 tells a FilterAdapter that its whole data set changed, which rebinds every visible item.
 * Any other kind only casts target to AdView.
 */
package app.filter.ui;

import app.ui.AdView;

import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterAdapter;

public final class NotifyDataSetRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public NotifyDataSetRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        if (this.kind != 0) {
            AdView adView = (AdView) this.target;
        } else {
            ((FilterAdapter) this.target).notifyDataSetChanged();
        }
    }
}
