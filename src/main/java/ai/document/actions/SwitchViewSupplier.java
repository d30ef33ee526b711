/*
 * Supplier that looks up one view by kind. It returns the document activity's category holder, the
 * folder activity's key image, or, for any kind from 2 up, the home fragment's sync progress
 * button. The target must match the chosen branch's type or the cast throws.
 */
package ai.document.actions;

import android.view.ViewGroup;

import app.ui.callbacks2.NoArgFunction;
import app.melbeno.sync.HomeFragment;
import pdf.scanner.scannerapp.free.pdfscanner.R;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity;

public final class SwitchViewSupplier implements NoArgFunction {
    public final int kind;
    public final Object target;

    public SwitchViewSupplier(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object activity = target;
        switch (kind) {
            case 0: {
                int index = AiDocumentActivity.DEFAULT_INDEX;
                return (ViewGroup) ((AiDocumentActivity) activity).findViewById(R.id.category_holder);
            }
            case 1: {
                int index = MelbeNoActivity.NO_FOLDER;
                return ((MelbeNoActivity) activity).findViewById(R.id.image_key);
            }
            default: {
                return ((HomeFragment) activity).findView(R.id.btn_sync_progress);
            }
        }
    }
}
