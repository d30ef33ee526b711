/*
 * Pairs a target object with a case number that decides what invoke() does. The cases handle back
 * navigation on the sync home screen, look up a list view in the watermark editor, and send a
 * pending string list at most once. The remaining cases are static calls on the target, and any
 * number above 3 takes the last case.
 */
package app.actions;

import androidx.recyclerview.widget.RecyclerView;

import com.inmobi.media.Sk;
import com.inmobi.media.Xn;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.C0_2;

import java.util.List;

import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.EditWatermarkActivity;

public final class SyncHomeTask implements Fd.a_2 {
    public final int index;
    public final Object target;

    public SyncHomeTask(Object obj, int i) {
        this.index = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        Object it = this.target;
        switch (this.index) {
            case 0:
                ((SyncHomeActivity) it).onBackPressed();
                FeatureFlags featureFlags = FeatureFlags.INSTANCE;
                FeatureFlags.onBackNavigated();
                return kotlin.Unit.INSTANCE;
            case 1:
                int i = EditWatermarkActivity.DEFAULT_INDEX;
                return (RecyclerView) ((EditWatermarkActivity) it).findViewById(2131363085);
            case 2:
                com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.h_2 linearRenderer = (com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.h_2) it;
                com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.b_2 trackingState = linearRenderer.w;
                Integer num = linearRenderer.F;
                List<String> list = trackingState.a;
                // The list goes out at most once: after it is handed over with the renderer's F
                // and m values, it is set to null. Later invokes then skip the send.
                if (list != null) {
                    ((C0_2) trackingState.c).a(list, null, num, linearRenderer.m);
                    trackingState.a = null;
                }
                return kotlin.Unit.INSTANCE;
            case 3:
                return Sk.s((Sk) it);
            default:
                return Xn.a((Xn) it);
        }
    }
}
