/*
 * Adapts a SwitchedLambda to Runnable: each run calls its invoke once, after reading
 * FilterActivity.INTERPOLATOR, which ensures that FilterActivity's class is initialized.
 */
package app.filter.ui;

import android.view.animation.PathInterpolator;

import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity;
import restore.SwitchedLambda;

public final class InvokeRunnable implements Runnable {
    public final SwitchedLambda function;

    public InvokeRunnable(SwitchedLambda switchedLambda) {
        this.function = switchedLambda;
    }

    @Override
    public final void run() {
        PathInterpolator interpolator = FilterActivity.INTERPOLATOR;
        this.function.invoke();
    }
}
