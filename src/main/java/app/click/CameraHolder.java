/*
 * Holds a CameraActivity reference for code that needs the activity later.
 */
package app.click;

import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity;

public final class CameraHolder {
    public final CameraActivity activity;

    public CameraHolder(CameraActivity activity) {
        this.activity = activity;
    }
}
