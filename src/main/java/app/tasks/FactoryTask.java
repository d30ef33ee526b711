/*
 * Picks one of four parameterless factories by kind: a new DimmedDialog, an instance requested for
 * class n_2 from a configuration value, or the results of two static factory calls. The task holds
 * no target and keeps no state besides kind.
 */
package app.tasks;

import app.clicklisteners.DimmedDialog;
import app.ui.callbacks2.NoArgFunction;

import com.inmobi.media.Qq;
import com.inmobi.media.y7_2;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.n_2;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.o_2;

import pdf.scanner.scannerapp.free.pdfscanner.process.mark.WatermarkActivity;

// Several small factories sharing one class; kind selects which body runs.
public final class FactoryTask implements NoArgFunction {
    public final int kind;

    public FactoryTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                int i = WatermarkActivity.DEFAULT_INDEX;
                return new DimmedDialog();
            case 1:
                return (n_2) ((com.moloco.sdk.internal.services.config.a_2) com.moloco.sdk.service_locator.f_2.a.getValue())
                        .b(n_2.class, o_2.a);
            case 2:
                return Qq.a();
            // Every kind other than 0, 1 and 2 uses this branch.
            default:
                return y7_2.a();
        }
    }
}
