/*
 * Supplier whose kind selects one value from the target: the document activity's category layout,
 * the folder activity's progress label, the target itself, results of two static helpers, or the
 * fragment's settings button.
 */
package ai.document.actions;

import app.ui.callbacks2.NoArgFunction;
import com.inmobi.media.Sk;
import com.inmobi.media.Xn;
import app.melbeno.sync.HomeFragment;

import pdf.scanner.scannerapp.free.pdfscanner.R;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity;

public final class SwitchSupplierJ implements NoArgFunction {
    public final int kind;
    public final Object target;

    public SwitchSupplierJ(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object obj = target;
        switch (kind) {
            case 0: {
                int index = AiDocumentActivity.DEFAULT_INDEX;
                return ((AiDocumentActivity) obj).findViewById(R.id.layout_category);
            }
            case 1: {
                int index = MelbeNoActivity.NO_FOLDER;
                return ((MelbeNoActivity) obj).findViewById(R.id.label_progress);
            }
            case 2: {
                // Kind 2 returns the target unchanged, so the supplier just hands back the object
                // it was built with.
                return obj;
            }
            case 3: {
                obj = Sk.b((Sk) obj);
                return obj;
            }
            case 4: {
                return Xn.j((Xn) obj);
            }
            // Any kind above 4 lands here and needs a HomeFragment target.
            default: {
                return ((HomeFragment) obj).findView(R.id.btn_setting);
            }
        }
    }
}
