/*
 * Routes a click to one of nine behaviours by the constructor's action code, casting target to the
 * type that code needs. Code 0 restarts a LegacyBaseline's timer and starts fadeInAnimator or
 * fadeOutAnimator for the close or zoom button. Codes 1 and 3 dismiss dialogs, code 2 sends back
 * to AiDocumentActivity, and code 4 dismisses a CancelHost and then notifies its listener. Code 5
 * opens a banner config choice dialog, code 6 launches a request from a DeleteFileCall, and code 7
 * reports action 2 to an ActionHolder listener. Other codes forward the apply-all tip debug type.
 */
package app.ui.callbacks;

import ai.document.actions.AiFileViewTypeDialog;
import android.view.View;

import ads.ui.ActionHolder;
import ads.ui.DeleteFileCall;
import ads.ui.ResultHandler;
import ads.ui.ResultRequest;

import app.clicklisteners.SyncDeleteDialog;
import app.debug.settings.AdSettingsFragment;
import app.ui.listener.CancelHost;

import pdf.scanner.scannerapp.free.pdfscanner.R;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity;
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner;

/**
 * Each action code requires its own target type, cast on click. Codes outside 0 to 7 fall to the
 * AdManagerBanner guide branch.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ViewClickListener(Object obj, int type) {
        this.action = type;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                LegacyBaseline holder = (LegacyBaseline) target;
                // The timer is reset on every click in this case, even from a view that is neither
                // close_btn nor zoom_btn, which starts no animator.
                holder.resetTimer();
                if (view.getId() == R.id.close_btn) {
                    holder.fadeInAnimator.start();
                } else if (view.getId() == R.id.zoom_btn) {
                    holder.fadeOutAnimator.start();
                }
                break;
            }
            case 1: {
                ((SyncDeleteDialog) target).dismiss();
                break;
            }
            case 2: {
                final int DEFAULT_INDEX = AiDocumentActivity.DEFAULT_INDEX;
                ((AiDocumentActivity) target).onBackPressed();
                break;
            }
            case 3: {
                ((AiFileViewTypeDialog) target).dismiss();
                break;
            }
            case 4: {
                CancelHost host = (CancelHost) target;
                // Dismissal comes before onCancel, so the listener runs with the host already
                // dismissed.
                host.dismiss();
                host.listener.onCancel();
                break;
            }
            case 5: {
                String[] nativeNames = AdSettingsFragment.Companion.getNativeNames();
                boolean[] nativeChecked = AdSettingsFragment.Companion.getNativeChecked();
                String[] nativeKeys = AdSettingsFragment.Companion.getNativeKeys();
                AdSettingsFragment fragment = (AdSettingsFragment) target;
                fragment.showChoiceDialog("Banner Config", nativeNames, nativeChecked, nativeKeys);
                break;
            }
            case 6: {
                DeleteFileCall deleteFileCall = (DeleteFileCall) target;
                ResultHandler resultHandler = deleteFileCall.resultHandler;
                // A new ResultRequest wrapping the call's resultHandler is built on each click and
                // launched with the clicked view.
                ResultRequest resultRequest = new ResultRequest(8192, resultHandler);
                deleteFileCall.launcher.launch(view, resultRequest);
                break;
            }
            case 7: {
                ((ActionHolder) target).listener.onAction(view, 2);
                break;
            }
            default: {
                AdManagerBanner.DebugTypeListener controller = ((AdManagerBanner) target).getListener();
                if (controller != null) {
                    controller.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_APPLY_ALL_TIP);
                }
                break;
            }
        }
    }
}
