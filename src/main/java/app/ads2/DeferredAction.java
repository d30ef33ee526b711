/*
 * Packs a target object with an integer kind so that one no-argument function object can carry any
 * of five unrelated actions and run it later. invoke casts the target to the type its kind
 * expects, so a pair built with the wrong object fails with ClassCastException when it is called,
 * not when it is built.
 */
package app.ads2;

import app.ui.callbacks2.NoArgFunction;
import app.coroutine.Coroutines;
import flow.AiTypeConverters;
import flow.BlobMove;
import flow.CombinedFlow;
import flow.Flow3;
import flow.FlowOperators;
import flow.SharingPolicy;
import lang.UnitValue;
import app.sync.CheckAccountAvailabilityContinuation;
import app.sync.SyncManager;

import android.content.Context;
import android.widget.TextView;

import com.inmobi.media.Sk;
import com.inmobi.media.Xn;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.m_2;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.p_2;

import pdf.scanner.scannerapp.free.pdfscanner.R;
import pdf.scanner.scannerapp.free.pdfscanner.base.PDFApplication;
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.EditWatermarkActivity;

// The kind selects which of several bundled actions runs on the target.
public final class DeferredAction implements NoArgFunction {
    public final int kind;
    public final Object target;

    public DeferredAction(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        Object obj = this.target;
        // Any kind other than 0 to 3 falls to the default branch.
        switch (this.kind) {
            case 0:
                int startupFlag = PDFApplication.startupFlag;
                SyncManager syncManager = SyncManager.INSTANCE;
                Context applicationContext = ((PDFApplication) obj).getApplicationContext();
                // Starts the account availability check in the sync scope without waiting for it,
                // then returns the unit value.
                Coroutines.launch(SyncManager.scope, null, null, new CheckAccountAvailabilityContinuation(applicationContext, null), 3);
                return UnitValue.INSTANCE;
            case 1:
                int launchFlag = EditWatermarkActivity.launchFlag;
                // Returns null when no view with that id is in the activity's layout.
                return (TextView) ((EditWatermarkActivity) obj).findViewById(R.id.text_view_loading);
            case 2:
                p_2 owner = (p_2) obj;
                Flow3 flow = owner.m;
                AiTypeConverters<Boolean> booleanState = owner.k.l();
                m_2 combiner = new m_2(3, null);
                CombinedFlow combined = new CombinedFlow(flow, booleanState, combiner);
                BlobMove dispatcher = SharingPolicy.Presets.DEFAULT;
                // Combines the flow with the boolean state, then shares the result in owner.e
                // under the default policy, holding false until the combination emits.
                return FlowOperators.shareAsState(combined, owner.e, dispatcher, Boolean.FALSE);
            case 3:
                Sk sk = (Sk) obj;
                return Sk.d(sk);
            default:
                Xn xn = (Xn) obj;
                return Xn.d(xn);
        }
    }
}
