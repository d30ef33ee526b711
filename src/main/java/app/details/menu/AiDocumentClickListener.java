/*
 * Handles clicks for two dialogs, chosen by kind. Kind 0 takes the sheet's listener and reads the
 * current document from the hosting activity. It then starts BatchEditAiDocumentActivity for a
 * result with the document id, and dismisses the sheet. Any other kind treats the target as an
 * AdManagerBanner and reports SHOW_SYNC_ENABLE to its debug listener, if one is set.
 */
package app.details.menu;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import ai.file.model.AiDocument;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity;
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner;

public final class AiDocumentClickListener implements View.OnClickListener {

    public final int kind;
    public final DialogFragment target;

    public AiDocumentClickListener(int kind, DialogFragment target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        DialogFragment target = this.target;
        switch (kind) {
            case 0: {
                // Kind 0 requires the target to be an AiDocumentSheet, or the cast throws.
                AiDocumentSheet sheet = (AiDocumentSheet) target;
                AiDocumentActivity.SheetListener listener = sheet.listener;
                if (listener != null) {
                    // The listener belongs to the activity that hosts the sheet
                    AiDocumentActivity activity = listener.getActivity();
                    AiDocument document = activity.getCurrentDocument();
                    if (document != null) {
                        int mode = BatchEditAiDocumentActivity.editMode;
                        Intent intent = new Intent(activity, BatchEditAiDocumentActivity.class);
                        intent.putExtra("el_dadi", document.getId());
                        // Request code 114 is what the activity's onActivityResult receives when
                        // the batch editor returns.
                        activity.startActivityForResult(intent, 114);
                    }
                }
                // The sheet is dismissed even when there is no listener or no document. Allowing
                // state loss avoids an exception if the host state is already saved.
                sheet.dismissAllowingStateLoss();
                break;
            }
            default: {
                // The cast goes through Object because the field is declared as DialogFragment.
                AdManagerBanner.DebugTypeListener callback = ((AdManagerBanner) (Object) target).getListener();
                // With no listener set, the click does nothing.
                if (callback != null) {
                    callback.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_SYNC_ENABLE);
                }
                break;
            }
        }
    }
}
