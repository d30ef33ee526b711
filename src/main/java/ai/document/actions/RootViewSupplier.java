/*
 * Returns a container view for the target it wraps, chosen by the kind code. Kinds 0 to 2 look the
 * view up by resource id on an activity at each call. Kind 3 defers to Sk, and every other kind to
 * Xn.
 */
package ai.document.actions;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.inmobi.media.Sk;
import com.inmobi.media.Xn;

import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity;

import app.ui.callbacks2.NoArgFunction;

public final class RootViewSupplier implements NoArgFunction {
    /**
     * Must match target's type. Kinds from 4 upward, and negative kinds, all expect an Xn.
     */
    public final int kind;
    public final Object target;

    public RootViewSupplier(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object target = this.target;
        switch (kind) {
            case 0:
                {
                    int index = AiDocumentActivity.DEFAULT_INDEX;
                    // The ViewGroup cast throws if the view found is of another type. Case 1
                    // returns its view uncast and makes no such check.
                    return (ViewGroup) ((AiDocumentActivity) target).findViewById(2131362824);
                }
            case 1:
                {
                    int index = MelbeNoActivity.NO_FOLDER;
                    return ((MelbeNoActivity) target).findViewById(2131362075);
                }
            case 2:
                {
                    int index = PDFPreviewActivity.DEFAULT_INDEX;
                    return (RelativeLayout) ((PDFPreviewActivity) target).findViewById(2131363130);
                }
            case 3:
                return Sk.o((Sk) target);
            default:
                return Xn.o((Xn) target);
        }
    }
}
