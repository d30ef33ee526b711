/*
 * Runs one of five click actions selected by kind. These are: sharing the open AiDocument from its
 * detail screen, opening MelbeNoActivity's more dialog, handing the click to oi.a, logging the
 * cancel and dismissing a home sync dialog, or reporting a sync-complete debug choice to an
 * AdManagerBanner's listener.
 */
package ai.document.actions;

import android.view.View;

import com.inmobi.media.oi;

import ai.file.model.AiDocument;

import analytics.EventLogger;
import app.sync12.HomeSyncDialog;
import app.util4.AnalyticsLogger;

import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity;
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner;

import share.SharePdfHelper;

/**
 * The kind chooses the action and the type target must have. Kinds above 3 expect an AdManagerBanner.
 */
public final class ShareAndSyncClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Its runtime type must fit the kind, or the cast in onClick throws ClassCastException.
     */
    public final Object target;

    public ShareAndSyncClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Object target = this.target;
        switch (kind) {
            case 0:
                {
                    int index = AiDocumentActivity.DEFAULT_INDEX;
                    AiDocumentActivity activity = (AiDocumentActivity) target;
                    AiDocument document = activity.document;
                    // With no document, nothing is shared, but the share click is still logged.
                    if (document != null) {
                        activity.getShareHelper().setDocument(document, false, null);
                    }
                    AnalyticsLogger.instance.getClass();
                    AnalyticsLogger.INSTANCE.logShare("share_click_from_pdf_detail");
                    return;
                }
            case 1:
                {
                    int index = MelbeNoActivity.NO_FOLDER;
                    ((MelbeNoActivity) target).showMoreDialog();
                    return;
                }
            case 2:
                // Kind 2 expects an Fd.l_2 target, and the clicked view goes along with it.
                oi.a((Fd.l_2) target, view);
                return;
            case 3:
                {
                    AnalyticsLogger.instance.getClass();
                    // The cancel event is logged before the dialog is dismissed.
                    EventLogger.logEvent("home", "home_sync_log_cancel");
                    ((HomeSyncDialog) target).dismiss();
                    return;
                }
            default:
                {
                    AdManagerBanner.DebugTypeListener callback = ((AdManagerBanner) target).getListener();
                    // With no listener registered, the click is ignored.
                    if (callback != null) {
                        callback.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_SYNC_COMPLETE);
                    }
                    return;
                }
        }
    }
}
