/*
 * Handles clicks for two dialogs, chosen by kind. Kind 0 asks the BatchEditSheet's listener to
 * finish the batch edit, logs a "batch_edit_done" event, and dismisses the sheet. Any other kind
 * reports SHOW_DRIVE_NOTICE to an AdManagerBanner's debug listener.
 */
package app.details.menu;

import android.view.View;


import analytics.EventLogger;
import app.util4.AnalyticsLogger;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity;
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner;

public final class BatchEditClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public BatchEditClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        Object target = this.target;
        switch (kind) {
            case 0: {
                // Kind 0 requires a BatchEditSheet target, or the cast throws ClassCastException.
                BatchEditSheet sheet = (BatchEditSheet) target;
                BatchEditSheet.BatchDocument listener = sheet.getBatchDocument();
                if (listener != null) {
                    // The listener belongs to the activity that hosts the sheet; it saves the edits.
                    listener.onNormalClicked();
                    // The event is logged only when a listener handled the click.
                    EventLogger.logEvent("batch_edit", "batch_edit_done");
                }
                // The sheet closes whether or not a listener was present.
                sheet.dismissAllowingStateLoss();
                break;
            }
            default: {
                // With no debug listener set, nothing happens.
                AdManagerBanner.DebugTypeListener callback = ((AdManagerBanner) target).getListener();
                if (callback != null) {
                    callback.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_DRIVE_NOTICE);
                }
                break;
            }
        }
    }
}
