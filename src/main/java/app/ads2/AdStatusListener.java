/*
 * Receives the result of the ad switch fetch, logs the flag, and only when it is true initializes
 * the debug preferences singleton with the stored application.
 */
package app.ads2;

import adconfig.AdSwitchFetcher;
import app.log.DebugLog;

import pdf.scanner.scannerapp.free.pdfscanner.base.PDFApplication;
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs;

public final class AdStatusListener implements AdSwitchFetcher.Callback {
    public final PDFApplication application;

    public AdStatusListener(PDFApplication application) {
        this.application = application;
    }

    @Override
    public final void onStatus(boolean enabled) {
        int startupFlag = PDFApplication.startupFlag;
        // Logs a fixed message followed by the received flag.
        DebugLog.debugPrint("\u5e7f\u544a\u5f00\u5173\u83b7\u53d6\u72b6\u6001\uff1a " + enabled);
        if (enabled) {
            DebugPrefs.instance.init(this.application);
        }
    }
}
