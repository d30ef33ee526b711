/*
 * Forwards a click to the folder menu's listener to enter selection mode, then dismisses the
 * popup.
 */
package ai.document.actions;

import android.view.View;
import android.widget.PopupWindow;

import pdf.scanner.scannerapp.free.pdfscanner.process.file.FolderMoreMenu;

public final class PopupDismissListener implements View.OnClickListener {
    /**
     * Only its listener is used, and that listener must be non-null when the click arrives.
     */
    public final FolderMoreMenu activityRef;
    public final PopupWindow popup;

    public PopupDismissListener(FolderMoreMenu activityRef, PopupWindow popup) {
        this.activityRef = activityRef;
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        activityRef.listener.onEnterSelection();
        popup.dismiss();
    }
}
