/*
 * Sends a partial change for one FilterAdapter position: run calls notifyItemChanged with payload
 * Integer 115, so a payload-aware bind can tell this update apart from others.
 */
package app.filter.ui;

import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterAdapter;

public final class ItemChangedRunnable115 implements Runnable {
    public final FilterAdapter adapter;
    public final int position;

    public ItemChangedRunnable115(FilterAdapter filterAdapter, int i) {
        this.adapter = filterAdapter;
        this.position = i;
    }

    @Override
    public final void run() {
        this.adapter.notifyItemChanged(this.position, Integer.valueOf(115));
    }
}
