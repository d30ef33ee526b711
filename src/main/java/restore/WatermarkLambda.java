/*
 * A no-argument callback that runs one of six branches by kind on the stored target. The branches
 * resume pending restore items, hide the watermark hint, expose a state holder read-only, read a
 * number from live data, or delegate to static helpers.
 */
package restore;

import androidx.lifecycle.MutableLiveData;

import flow.MutableStateHolder;
import flow.ReadOnlyStateHolder;

import android.view.View;

import com.inmobi.media.Sk;
import com.inmobi.media.vf_2;
import com.moloco.sdk.internal.ilrd.provider.d_2;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.c_2;

import pdf.scanner.scannerapp.free.pdfscanner.process.mark.EditWatermarkActivity;

import kotlin.Unit;

import app.ui.callbacks2.NoArgFunction;

public final class WatermarkLambda implements NoArgFunction<Object> {

    public final int kind;
    public final Object target;

    public WatermarkLambda(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        int defaultValue = 0;
        Object obj = this.target;
        switch (kind) {
            case 0:
                RestoreListFragment restoreListFragment = (RestoreListFragment) obj;
                // skipNext is cleared before applyPending so that the call sees it false.
                restoreListFragment.skipNext = false;
                restoreListFragment.applyPending(restoreListFragment.pendingItems);
                return Unit.INSTANCE;
            case 1:
                int i = EditWatermarkActivity.classInitMarker;
                View view = ((EditWatermarkActivity) obj).getHintView();
                if (view != null) {
                    // INVISIBLE hides the hint but keeps its layout space; a missing hint view is
                    // ignored.
                    view.setVisibility(View.INVISIBLE);
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            case 2:
                MutableStateHolder flow = ((d_2) obj).f;
                // Each call wraps the same mutable holder in a new read-only holder.
                return new ReadOnlyStateHolder<>(flow);
            case 3:
                c_2.a_2 value = (c_2.a_2) ((MutableLiveData) obj).getValue();
                // A null or differently typed value yields 0; only a b_2 value supplies its a
                // field.
                c_2.a_2.b_2 matching = value instanceof c_2.a_2.b_2 ? (c_2.a_2.b_2) value : null;
                return matching != null ? matching.a : defaultValue;
            case 4:
                return Sk.k((Sk) obj);
            default:
                return vf_2.h((vf_2) obj);

        }
    }
}
