/*
 * Runnable with no visible effect: run only reads FilterActivity.INTERPOLATOR, which makes sure
 * FilterActivity's class is initialized.
 */
package app.filter.ui;

import android.view.animation.PathInterpolator;

import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity;

public final class NoOpRunnable implements Runnable {
    @Override
    public final void run() {
        PathInterpolator interpolator = FilterActivity.INTERPOLATOR;
    }
}
