/*
 * Routes a click to one of several screens by kind: the adjust-filter panel, the move-to-folder
 * job, the signature pad, the rename dialog, or the debug menu of an AdManagerBanner. Each case
 * casts target to the type it expects, so the kind given at construction must match the target's
 * type or onClick throws ClassCastException.
 */
package app.filter.ui;

import app.sync12.NewNameInputDialog;
import app.util4.AnalyticsLogger;
import filtertype.FilterType;

import android.view.View;
import android.widget.TextView;

import app.dorsalio.MoveToFolderJobKt;

import pdf.scanner.scannerapp.free.pdfscanner.process.filter.AdjustFilterBottomView;
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveAiDocumentActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.AddSignatureActivity;
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner;

/**
 * One click listener serving several targets. The kind picks the branch, and any kind above 5 takes
 * the debug-menu branch.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickHandler(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        // Every case returns, so no case falls through into the next, except 2 into 3.
        switch (this.kind) {
            case 0:
                ((AdjustFilterBottomView) this.target).setSelectedType(FilterType.SHARPEN);
                ((AdjustFilterBottomView) this.target).updateSelection();
                // The event is logged only after SHARPEN has been selected and the selection
                // redrawn.
                AnalyticsLogger.INSTANCE.logFilter("adjust_details_click");
                return;
            case 1:
                MoveToFolderJobKt.startMoveToFolder((MoveAiDocumentActivity) this.target);
                return;
            case 2:
            case 3:
                // Kinds 2 and 3 served ad views whose classes are not part of this build; no live
                // caller constructs them.
                return;
            case 4:
                ((AddSignatureActivity) this.target).getSignaturePad().restore();
                // The pad is restored before the restore event is logged.
                AnalyticsLogger.INSTANCE.logSignature("addsignature_restore");
                return;
            case 5:
                NewNameInputDialog newNameInputDialog = (NewNameInputDialog) this.target;
                TextView textView = newNameInputDialog.nameInput;
                // The name field is cleared with an empty string; when nameInput is null the click
                // has no effect.
                if (textView != null) {
                    textView.setText("");
                    return;
                }
                return;
            default:
                AdManagerBanner.DebugTypeListener listener = ((AdManagerBanner) this.target).getListener();
                // With no listener attached, the debug selection is dropped without effect.
                if (listener != null) {
                    listener.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_FAILED_OCR_TIP);
                    return;
                }
                return;
        }
    }
}
