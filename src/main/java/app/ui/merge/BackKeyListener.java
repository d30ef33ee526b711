/*
 * Closes the merge dialog when the back key arrives, first reporting a cancel to the dialog's
 * listener and then dismissing the dialog.
 */
package app.ui.merge;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public final MergeDialog dialog;

    public BackKeyListener(MergeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MergeDialog mergeDialog = this.dialog;
            mergeDialog.getListener().onCancel();
            mergeDialog.dismiss();
        }
        // Returning false leaves the key event unconsumed, so the dialog's default key handling
        // still sees it.
        return false;
    }
}
