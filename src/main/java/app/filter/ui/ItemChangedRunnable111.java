/*
 * Sends a partial change for one FilterAdapter position: run calls notifyItemChanged with payload
 * Integer 111, so a payload-aware bind can tell this update apart from others.
 */
package app.filter.ui;

import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterAdapter;

public final class ItemChangedRunnable111 implements Runnable {
    public final FilterAdapter adapter;
    public final int position;

    public ItemChangedRunnable111(FilterAdapter filterAdapter, int i) {
        this.adapter = filterAdapter;
        this.position = i;
    }

    @Override
    public final void run() {
        this.adapter.notifyItemChanged(this.position, Integer.valueOf(111));
    }
}
