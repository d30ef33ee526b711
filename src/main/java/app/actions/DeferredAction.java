/*
 * Pairs one target object with a case number so invoke() can run the chosen work later. The number
 * decides how the target is cast and used, and any number other than 0 to 4 falls to the last
 * case. A target of the wrong type for its case fails with a ClassCastException only when invoke
 * runs, not at construction.
 */
package app.actions;

import android.content.Context;
import android.widget.TextView;

import com.inmobi.media.Sk;
import com.inmobi.media.Xn;
import com.moloco.sdk.internal.publisher.i0_2;

import app.drive.dialog.LocalStorageFullPresenter;
import app.sync.SyncManager;
import app.sync11.BackupRuntime;
import app.sync11.SyncNotifier;

import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncRestoreActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.EditWatermarkActivity;

public final class DeferredAction implements Fd.a_2 {
    public final int index;
    public final Object target;

    /**
     * Stores the pair without checking it, so the case number and target type are matched only
     * when invoke runs.
     */
    public DeferredAction(Object obj, int i) {
        this.index = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        Object it = this.target;
        switch (this.index) {
            case 0:
                int i = SyncRestoreActivity.DEFAULT_INDEX;
                return new LocalStorageFullPresenter((SyncRestoreActivity) it);
            case 1:
                // Calls clearTerminalFailure on the shared runtime before clearing sync state for
                // the context. Notifications are then restarted with that same runtime's backup
                // and restore option flows.
                BackupRuntime backupRuntime = SyncManager.connectivityChannel;
                backupRuntime.clearTerminalFailure();
                SyncManager.INSTANCE.clearSyncState((Context) it);
                Context context = (Context) it;
                Vd.d_2 scope = SyncNotifier.scope;
                SyncNotifier.start(context, backupRuntime.backupOptionsFlow, backupRuntime.restoreOptionsFlow);
                return kotlin.Unit.INSTANCE;
            case 2:
                int i2 = EditWatermarkActivity.DEFAULT_INDEX;
                return (TextView) ((EditWatermarkActivity) it).findViewById(2131363157);
            case 3:
                return ((i0_2) it).c();
            case 4:
                return Sk.e((Sk) it);
            default:
                return Xn.g((Xn) it);
        }
    }
}
