/*
 * Dispatches one click to one of six actions chosen by the kind given at construction. Kind 0
 * opens a bottom-sheet menu for the loaded AiDocument and logs the click. Kind 1 ends the intro on
 * MelbeNoActivity, kind 2 dismisses a name sheet, and kind 3 finishes the page-size settings
 * screen. Kind 4 passes the clicked view on to oi.b, and any higher kind reports a debug choice to
 * an AdManagerBanner's listener.
 */
package ai.document.actions;

import android.view.View;

import com.inmobi.media.oi;

import ai.file.model.AiDocument;

import analytics.EventLogger;
import app.details.menu.AiDocumentDialog;
import app.details.menu.NameInputSheet;
import app.ui2.BaseBottomSheetDialog;
import app.util4.AnalyticsLogger;

import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.setting.PDFPageSizeSettingActivity;
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner;

/**
 * The kind chooses the action and the type target must have. Kinds above 4 expect an AdManagerBanner.
 */
public final class MoreOptionsClickListener implements View.OnClickListener {
    /**
     * Must match the runtime type of target, or the cast in onClick throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public MoreOptionsClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Object target = this.target;
        switch (kind) {
            case 0:
                {
                    AiDocumentActivity activity = (AiDocumentActivity) target;
                    AiDocument document = activity.document;
                    // Without a document, no dialog opens and nothing is logged.
                    if (document != null) {
                        BaseBottomSheetDialog dialog = new AiDocumentDialog(activity, document, activity);
                        // The content is set up on the dialog before show() is called.
                        dialog.initContent();
                        dialog.show();
                        AnalyticsLogger.instance.getClass();
                        EventLogger.logEvent("file_details", "file_details_more_click");
                    }
                    return;
                }
            case 1:
                {
                    int index = MelbeNoActivity.NO_FOLDER;
                    ((MelbeNoActivity) target).onIntroDismissed();
                    return;
                }
            case 2:
                ((NameInputSheet) target).dismissAllowingStateLoss();
                return;
            case 3:
                {
                    int index = PDFPageSizeSettingActivity.DEFAULT_INDEX;
                    ((PDFPageSizeSettingActivity) target).finish();
                    return;
                }
            case 4:
                // Kind 4 expects an Fd.l_2 target, and the clicked view goes along with it.
                oi.b((Fd.l_2) target, view);
                return;
            default:
                {
                    AdManagerBanner.DebugTypeListener callback = ((AdManagerBanner) target).getListener();
                    // With no listener registered, the click does nothing.
                    if (callback != null) {
                        callback.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_PREMIUM_REMOVE_DIALOG_MULTIPLE_PAGES);
                    }
                    return;
                }
        }
    }
}
