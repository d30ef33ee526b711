/*
 * Forwards a dialog cancel to the BottomFilterDialog's cancelCallback when one is set, and does
 * not dismiss the dialog itself.
 */
package app.ui.listener;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final BottomFilterDialog dialog;

    public DialogCancelListener(BottomFilterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {

        BottomFilterDialog ui = dialog;
        BottomFilterDialog.CancelCallback callback = ui.cancelCallback;
        if (callback != null) {
            callback.onCancelled();
        }

    }
}
