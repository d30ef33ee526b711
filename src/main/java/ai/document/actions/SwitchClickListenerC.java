/*
 * Click handler with five actions chosen by kind. It can leave selection mode on the folder
 * activity, pass the clicked view and a function target to a static helper, or call a close
 * handler's delegate. It can also close the old sync guide dialog, or report the
 * SHOW_INTERNET_ACCOUNT_UNAVAILABLE debug type to a banner listener.
 */
package ai.document.actions;

import android.view.View;

import ads.CloseHandler;
import app.util4.AnalyticsLogger;
import app.ui.callbacks2.OneArgFunction;
import com.inmobi.media.oi;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity;
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner;
import app.sync12.OldSyncGuideDialog;
import analytics.EventLogger;

public final class SwitchClickListenerC implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public SwitchClickListenerC(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Object obj = target;
        switch (kind) {
            case 0: {
                int index = MelbeNoActivity.NO_FOLDER;
                ((MelbeNoActivity) obj).setSelectionMode(false, true);
                return;
            }
            case 1: {
                oi.d((OneArgFunction) obj, view);
                return;
            }
            case 2: {
                ((CloseHandler) obj).delegate.onClose();
                return;
            }
            case 3: {
                OldSyncGuideDialog oldSyncGuideDialog = (OldSyncGuideDialog) obj;
                Object owner = oldSyncGuideDialog.owner;
                // The dialog is closed first, and the close is then logged as a home event.
                oldSyncGuideDialog.close();
                AnalyticsLogger.instance.getClass();
                EventLogger.logEvent("home", "guide_oldsync_close");
                return;
            }
            // Every kind above 3, not only 4, lands here and needs an AdManagerBanner target.
            default: {
                AdManagerBanner.DebugTypeListener listener = ((AdManagerBanner) obj).getListener();
                // The debug type is sent only when the banner has a listener; otherwise the click
                // is a no-op.
                if (listener != null) {
                    listener.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_INTERNET_ACCOUNT_UNAVAILABLE);
                    return;
                }
                return;
            }
        }
    }
}
