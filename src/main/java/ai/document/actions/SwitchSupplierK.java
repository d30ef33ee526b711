/*
 * Supplier whose kind selects one value from the target: the finish or pro button of two
 * activities, results of static helpers, or the fragment's password setting layout. Kind 2 instead
 * calls a() on the target and returns Unit.INSTANCE.
 */
package ai.document.actions;

import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.callbacks2.NoArgFunction;
import com.inmobi.media.Oa_2;
import com.inmobi.media.Sk;
import com.inmobi.media.Xn;
import com.inmobi.media.n1_2;
import app.melbeno.sync.HomeFragment;
import kotlin.Unit;

import pdf.scanner.scannerapp.free.pdfscanner.R;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity;

public final class SwitchSupplierK implements NoArgFunction {
    public final int kind;
    public final Object target;

    public SwitchSupplierK(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object obj = target;
        switch (kind) {
            case 0: {
                int index = AiDocumentActivity.DEFAULT_INDEX;
                // findViewById returns null when the id is absent from the activity's current
                // layout, and that null is returned as is.
                return (TextView) ((AiDocumentActivity) obj).findViewById(R.id.btn_finish);
            }
            case 1: {
                int index = MelbeNoActivity.NO_FOLDER;
                return ((MelbeNoActivity) obj).findViewById(R.id.btn_go_pro);
            }
            case 2: {
                ((com.moloco.sdk.internal.publisher.j0_2) obj).a();
                return Unit.INSTANCE;
            }
            case 3: {
                return Oa_2.a((Oa_2) obj, "IncompleteLogFinalizer");
            }
            case 4: {
                return Sk.l((Sk) obj);
            }
            case 5: {
                return Xn.n((Xn) obj);
            }
            case 6: {
                return n1_2.a((n1_2) obj);
            }
            // Any kind above 6 reaches this branch and needs a HomeFragment target, or the cast
            // throws ClassCastException.
            default: {
                return (ViewGroup) ((HomeFragment) obj).findView(R.id.layout_setting_password);
            }
        }
    }
}
