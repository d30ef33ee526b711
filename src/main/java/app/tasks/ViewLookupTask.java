/*
 * Returns one of six results chosen by kind: the back-image view of an EditWatermarkActivity, Unit
 * after a side-effecting call or after passing a fixed address string to a one-argument function,
 * a boxed long, or the results of two static helpers. The target is cast per kind, so it must
 * match the kind it was built with.
 */
package app.tasks;

import android.widget.ImageView;

import com.inmobi.media.Sk;
import com.inmobi.media.Xn;
import com.moloco.sdk.internal.publisher.j0_2;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.n_2;

import pdf.scanner.scannerapp.free.pdfscanner.R;
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.EditWatermarkActivity;

import app.ui.callbacks2.Function1;
import app.ui.callbacks2.NoArgFunction;

import kotlin.Unit;

// Several small callbacks sharing one class; kind selects which body runs.
public final class ViewLookupTask implements NoArgFunction {
    public final int kind;
    public final Object target;

    public ViewLookupTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                int index = EditWatermarkActivity.DEFAULT_INDEX;
                return (ImageView) ((EditWatermarkActivity) obj).findViewById(R.id.imageView_img_back);
            case 1:
                ((j0_2) obj).a();
                return Unit.INSTANCE;
            case 2:
                ((Function1) obj).invoke("https://cdn-f.adsmoloco.com/moloco-cdn/privacy.html");
                return Unit.INSTANCE;
            case 3:
                // The primitive long from u() is boxed because invoke returns Object.
                return Long.valueOf(((n_2) obj).u());
            case 4:
                return Sk.r((Sk) obj);
            default:
                return Xn.i((Xn) obj);
        }
    }
}
