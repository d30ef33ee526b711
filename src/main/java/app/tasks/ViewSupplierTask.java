/*
 * Dispatches on kind to eight parameterless bodies: two view lookups, wrapping a field as a flow,
 * running an optional click handler, building a RetryHelper bound to the main looper, and three
 * static helper calls. Each body casts target its own way, so kind and target must be paired as
 * built.
 */
package app.tasks;

import app.format.RetryConfig;
import app.format.RetryHelper;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import com.inmobi.media.Sk;
import com.inmobi.media.ib;
import com.inmobi.media.vf_2;
import com.moloco.sdk.internal.ilrd.provider.d_2;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.Y_2;

import java.util.Objects;

import flow.FlowKt;

import pdf.scanner.scannerapp.free.pdfscanner.R;
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.EditWatermarkActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.setting.PDFSettingActivity;

import app.ui.callbacks2.NoArgFunction;

import kotlin.Unit;

import app.coroutine.MonotonicClock;

// Several small callbacks sharing one class; kind selects which body runs.
public final class ViewSupplierTask implements NoArgFunction {
    public final int kind;
    public final Object target;

    public ViewSupplierTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                int index = EditWatermarkActivity.DEFAULT_INDEX;
                return (ImageView) ((EditWatermarkActivity) obj).findViewById(R.id.imageView_img);
            case 1:
                int i = PDFSettingActivity.DEFAULT_FLAGS;
                // Unlike case 0, the view is returned without a cast to a specific view type.
                return ((PDFSettingActivity) obj).findViewById(2131363716);
            case 2:
                return FlowKt.from(((d_2) obj).e);
            case 3:
                // A null handler is skipped, and the result is Unit either way.
                NoArgFunction<Unit> onClick = ((Y_2) obj).getOnClick();
                if (onClick != null) {
                    onClick.invoke();
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            case 4:
                // The builder may only be built once, on the main looper.
                RetryConfig.Builder builder = new RetryConfig.Builder((Context) obj);
                Looper mainLooper = Looper.getMainLooper();
                // checkState receives !builder.built before each of the two mutations, and built
                // is set to true only after the looper is stored. requireNonNull throws
                // NullPointerException if there is no main looper.
                MonotonicClock.checkState(!builder.built);
                Objects.requireNonNull(mainLooper);
                builder.looper = mainLooper;
                MonotonicClock.checkState(!builder.built);
                builder.built = true;
                // RetryHelper receives the builder itself, with its looper set and built already
                // true.
                return new RetryHelper(builder);
            case 5:
                return Sk.j((Sk) obj);
            case 6:
                return ib.d((ib) obj);
            // Kind 7 and any other value not listed above fall through to this branch.
            default:
                return vf_2.e((vf_2) obj);
        }
    }
}
