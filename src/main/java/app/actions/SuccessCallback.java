/*
 * Adapts a Play services success listener so the task's result object is passed unchanged to the
 * wrapped handler.
 */
package app.actions;

import com.google.android.gms.tasks.OnSuccessListener;

import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity;

public final class SuccessCallback implements OnSuccessListener {
    public final ActionHandler2 callback;

    /**
     * The handler is stored as given; a null one fails only when a result arrives.
     */
    public SuccessCallback(ActionHandler2 actionHandler2) {
        this.callback = actionHandler2;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        int i = SyncHomeActivity.DEFAULT_INDEX;
        this.callback.invoke(obj);
    }
}
