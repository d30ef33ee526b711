/*
 * Supplies a view on demand from the screen object it was built with. The kind code fixed at
 * construction decides which type the target is cast to and where the view comes from. Kinds 0 to
 * 2 look a view up by resource id on an activity at each call. Kinds 3 to 5 defer to static
 * helpers on Oa_2, Sk and Xn, and every other kind treats the target as a HomeFragment.
 */
package ai.document.actions;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.melbeno.sync.HomeFragment;
import app.ui.callbacks2.NoArgFunction;

import com.inmobi.media.Oa_2;
import com.inmobi.media.Sk;
import com.inmobi.media.Xn;

import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity;

public final class ActivityViewSupplier implements NoArgFunction {
    /**
     * Picks the branch in invoke(). It must match the runtime type of target, or the cast there
     * throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public ActivityViewSupplier(Object target, int kind) {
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
                    // The CheckBox cast throws if the view found under this id is some other type.
                    return (CheckBox) ((AiDocumentActivity) target).findViewById(2131362037);
                }
            case 1:
                {
                    int index = MelbeNoActivity.NO_FOLDER;
                    // Returned without a cast, so any view type found under this id is passed back
                    // as is.
                    return ((MelbeNoActivity) target).findViewById(2131362589);
                }
            case 2:
                {
                    int index = PDFPreviewActivity.DEFAULT_INDEX;
                    return (TextView) ((PDFPreviewActivity) target).findViewById(2131363430);
                }
            case 3:
                return Oa_2.a((Oa_2) target);
            case 4:
                return Sk.m((Sk) target);
            case 5:
                return Xn.c((Xn) target);
            default:
                // Any kind outside 0 to 5, negative values included, lands here.
                return (ViewGroup) ((HomeFragment) target).findView(2131362824);
        }
    }
}
