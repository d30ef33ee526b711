/*
 * Handles a click inside a popup on the sync home screen by reporting option 1 to the activity and
 * then closing the popup.
 */
package app.actions;

import android.view.View;
import android.widget.PopupWindow;

import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity;

public final class DismissClickListener implements View.OnClickListener {
    public final SyncHomeActivity activity;
    public final PopupWindow popup;

    public DismissClickListener(SyncHomeActivity syncHomeActivity, PopupWindow popupWindow) {
        this.activity = syncHomeActivity;
        this.popup = popupWindow;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = SyncHomeActivity.DEFAULT_INDEX;
        // The activity is told about the choice first, so the popup closes only after the
        // selection has been passed on.
        this.activity.onPopupOptionSelected(1);
        this.popup.dismiss();
    }
}
