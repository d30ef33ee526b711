/*
 * Turns a zero-based Integer index into a one-based label string, so 0 becomes "1" and 4 becomes
 * "5"; a non-Integer argument throws ClassCastException.
 */
package app.filter.ui;

import android.view.animation.PathInterpolator;

import app.ui.callbacks2.Function1;

import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity;

public final class IndexLabelFunction implements Function1<Object, Object> {
    @Override
    public final Object invoke(Object obj) {
        int intValue = ((Integer) obj).intValue();
        PathInterpolator interpolator = FilterActivity.INTERPOLATOR;
        return String.valueOf(intValue + 1);
    }
}
