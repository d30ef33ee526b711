/*
 * Runs one of five bodies chosen by kind: a view lookup on an EditWatermarkActivity, flushing a
 * pending string list held in field w of the target, two static helpers, or creating a DriveDialog
 * for MainActivity. The target is cast per kind, so it must match the kind it was created with.
 */
package app.tasks;

import android.widget.TextView;

import com.inmobi.media.Sk;
import com.inmobi.media.Xn;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.C0_2;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.b_2;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.h_2;

import java.util.List;

import pdf.scanner.scannerapp.free.pdfscanner.MainActivity;
import pdf.scanner.scannerapp.free.pdfscanner.R;
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.EditWatermarkActivity;

import app.drive.dialog.DriveDialog;
import app.ui.callbacks2.NoArgFunction;

import kotlin.Unit;

// Several small callbacks sharing one class; kind selects which body runs.
public final class ViewUpdateTask implements NoArgFunction {
    public final int kind;
    public final Object target;

    public ViewUpdateTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                int index = EditWatermarkActivity.DEFAULT_INDEX;
                return (TextView) ((EditWatermarkActivity) obj).findViewById(R.id.textView_img_name);
            case 1:
                h_2 player = (h_2) obj;
                b_2 pending = player.w;
                // F may be null and is passed on as is, together with field m.
                Integer value = player.F;
                List<String> list = pending.b;
                // Sends the pending list once, then clears it.
                if (list != null) {
                    ((C0_2) pending.c).a(list, null, value, player.m);
                    // Clearing b means a second run sends nothing until a new list is set.
                    pending.b = null;
                }
                return Unit.INSTANCE;
            case 2:
                return Sk.c((Sk) obj);
            case 3:
                return Xn.f((Xn) obj);
            // Kind 4 and any other unlisted value build the dialog.
            default:
                int i = MainActivity.DEFAULT_INDEX;
                return new DriveDialog((MainActivity) obj);
        }
    }
}
