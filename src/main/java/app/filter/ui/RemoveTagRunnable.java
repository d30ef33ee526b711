/*
 * Removes a tagged AI request from FilterActivity's map, but only while the entry is still the
 * exact request this task was created with.
 */
package app.filter.ui;

import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity;

public final class RemoveTagRunnable implements Runnable {
    public final FilterActivity activity;
    public final FilterActivity.BackgroundAiRequest expected;
    public final String tag;

    public RemoveTagRunnable(FilterActivity filterActivity, String str, FilterActivity.BackgroundAiRequest backgroundAiRequest) {
        this.activity = filterActivity;
        this.tag = str;
        this.expected = backgroundAiRequest;
    }

    @Override
    public final void run() {
        FilterActivity filterActivity = this.activity;
        // The comparison is by identity, so a newer request stored under the same tag since then
        // is kept. A late-running task never removes a request it did not create.
        if (filterActivity.getAiRequests().get(this.tag) == this.expected) {
            filterActivity.getAiRequests().remove(this.tag);
        }
    }
}
