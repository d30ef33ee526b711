/*
 * Supplier whose kind selects one value from the target: the document activity's force-compress
 * check box, a check box on the folder activity, results of static helpers, or a view found on a
 * home fragment. Kind 3 instead calls b() on the target and returns Unit.INSTANCE.
 */
package ai.document.actions;

import android.content.Context;
import android.widget.CheckBox;

import androidx.appcompat.widget.AppCompatImageView;

import app.ui.callbacks2.NoArgFunction;
import com.inmobi.media.Md_2;
import com.inmobi.media.Nk;
import com.inmobi.media.Sk;
import com.inmobi.media.Xn;
import app.melbeno.sync.HomeFragment;
import kotlin.Unit;

import pdf.scanner.scannerapp.free.pdfscanner.R;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity;

public final class SwitchSupplierI implements NoArgFunction {
    public final int kind;
    public final Object target;

    public SwitchSupplierI(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object obj = target;
        switch (kind) {
            case 0: {
                int index = AiDocumentActivity.DEFAULT_INDEX;
                return ((AiDocumentActivity) obj).findViewById(R.id.cb_force_compress);
            }
            case 1: {
                int index = MelbeNoActivity.NO_FOLDER;
                return (CheckBox) ((MelbeNoActivity) obj).findViewById(R.id.cb_sign_send_to_admin);
            }
            case 2: {
                return com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.v_2.a((Context) obj);
            }
            case 3: {
                ((com.moloco.sdk.internal.publisher.j0_2) obj).b();
                return Unit.INSTANCE;
            }
            case 4: {
                return Nk.a((Md_2) obj);
            }
            case 5: {
                return Sk.a((Sk) obj);
            }
            case 6: {
                return Xn.b((Xn) obj);
            }
            default: {
                // Any kind above 6 reaches this branch. It casts the fragment's view for this id
                // to AppCompatImageView, unlike the CheckBox cast that kind 1 applies on the
                // activity.
                return (AppCompatImageView) ((HomeFragment) obj).findView(R.id.cb_sign_send_to_admin);
            }
        }
    }
}
