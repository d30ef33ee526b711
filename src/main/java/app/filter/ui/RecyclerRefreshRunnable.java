/*
 * Refreshes one thumbnail item of a FilterActivity: run sends a partial change for adapter
 * position 2, with payload 2 when refresh is true and payload 3 otherwise.
 */
package app.filter.ui;

import androidx.recyclerview.widget.RecyclerView;

import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity;

public final class RecyclerRefreshRunnable implements Runnable {
    public final FilterActivity activity;
    public final boolean refresh;

    public RecyclerRefreshRunnable(FilterActivity filterActivity, boolean z) {
        this.activity = filterActivity;
        this.refresh = z;
    }

    @Override
    public final void run() {
        RecyclerView.Adapter<?> adapter = this.activity.getThumbnailAdapter();
        // If the activity has no thumbnail adapter yet, the refresh is skipped.
        if (adapter != null) {
            if (this.refresh) {
                adapter.notifyItemChanged(2, 2);
            } else {
                adapter.notifyItemChanged(2, 3);
            }
        }
    }
}
