/*
 * Logs an analytics result event when the path-save dialog is cancelled; it keeps no state and
 * does nothing else.
 */
package app.dialog;

import android.content.DialogInterface;

import app.util4.AnalyticsLogger;
import analytics.EventLogger;

public final class PathSaveCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        AnalyticsLogger.instance.getClass();
        EventLogger.log("result", "path_save_click_cancel");
    }
}
