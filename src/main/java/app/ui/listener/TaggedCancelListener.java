/*
 * Handles a dialog cancel in one of two ways chosen by kind. Kind 0 logs an analytics event and
 * hides the AdjustDialog's filter helper if present. Any other kind finishes the CameraActivity
 * reached through a CameraPermissionDialog's listener.
 */
package app.ui.listener;

import android.content.DialogInterface;

import app.ui2.BaseBottomSheetDialog;

import app.click.CameraHolder;

import app.ui.dialog.CameraPermissionDialog;

import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.AdjustFilterHelper;

import analytics.EventLogger;

public final class TaggedCancelListener implements DialogInterface.OnCancelListener {
    public final BaseBottomSheetDialog target;
    public final int kind;

    public TaggedCancelListener(BaseBottomSheetDialog target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (kind) {
            case 0:
                EventLogger.log("adjust_ask", "adjust_ask_click_current");
                // The event is logged before the cast, so it is recorded even if the cast then
                // fails.
                AdjustDialog dialog2 = (AdjustDialog) target;

                AdjustFilterHelper helper = dialog2.filterHelper;
                if (helper != null) {
                    helper.hide();
                }
                return;
            default:
                CameraPermissionDialog dialog1 = (CameraPermissionDialog) target;
                CameraHolder listener = dialog1.listener;
                // Without a listener, the cancel does nothing further and the activity stays open.
                if (listener != null) {
                    CameraActivity activity = listener.activity;
                    activity.cleanupAndFinish();
                }
                return;
        }
    }
}
