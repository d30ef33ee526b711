/*
 * Runnable that, for kind 0, applies the preview size to a CameraDocCoverView, passing the view to
 * itself. For any other kind it shows the OCR error on a BaseOCRActivity. The target must match
 * its kind or the cast fails.
 */
package app.click;

import android.view.KeyEvent;

import app.ocr.BaseOCRActivity;

import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraDocCoverView;

public final class ViewRunnable implements Runnable {

    public final int kind;
    public final KeyEvent.Callback target;

    public ViewRunnable(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        KeyEvent.Callback target = this.target;
        switch (kind) {
            case 0: {
                ((CameraDocCoverView) target).applyPreviewSize((CameraDocCoverView) target);
                return;
            }
            default:
                int defaultFlag = BaseOCRActivity.DEFAULT_FLAG;
                ((BaseOCRActivity) target).showOcrError();
        }
    }
}
