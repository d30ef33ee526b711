/*
 * Supplies either a view found on an activity (kinds 0 to 2) or a value built from the target
 * (kinds 3 and up). The kind fixed at construction decides which type the target is cast to.
 */
package ai.document.actions;

import androidx.recyclerview.widget.RecyclerView;

import com.inmobi.media.Sk;
import com.inmobi.media.Xn;

import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity;

import app.ui.callbacks2.NoArgFunction;

public final class ViewOrValueSupplier implements NoArgFunction {
    public final int kind;
    public final Object target;

    public ViewOrValueSupplier(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                {
                    int index = AiDocumentActivity.DEFAULT_INDEX;
                    return ((AiDocumentActivity) target).findViewById(2131362075);
                }
            case 1:
                {
                    int index = MelbeNoActivity.NO_FOLDER;
                    return ((MelbeNoActivity) target).findViewById(2131362262);
                }
            case 2:
                {
                    int index = PDFPreviewActivity.DEFAULT_INDEX;
                    // The cast throws ClassCastException if the view found is not a RecyclerView.
                    return (RecyclerView) ((PDFPreviewActivity) target).findViewById(2131363099);
                }
            case 3:
                {
                    // Reads the int field a from the target's current value and wraps it in a new
                    // qd.w_2, so the caller gets its own object and not the one the target holds.
                    int value = ((qd.w_2) ((M.n0_2) target).getValue()).a;
                    return new qd.w_2(value);
                }
            case 4:
                // Kind 4 defers to Sk. Every other kind from 5 up, and any negative kind, goes to
                // Xn.
                return Sk.n((Sk) target);
            default:
                return Xn.k((Xn) target);
        }
    }
}
