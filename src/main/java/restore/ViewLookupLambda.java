/*
 * A no-argument callback whose kind selects either a restore decision or a lookup of a view or
 * value from the stored target. Kind 0 may route through a prompt, passing ProviderLambda kind 0,
 * which only returns Unit, and TextLambda kind 0, which calls the same proceed as the direct path.
 * Kinds 1, 2 and the default find a view by id in an activity, and kinds 3 and 4 read from other
 * objects.
 */
package restore;

import app.sync.SyncManager;
import app.sync11.BackupRuntime;
import sync.progress.SyncLaneProgress;
import app.ui.callbacks2.NoArgFunction;
import app.ui2.RestoreActivity;

import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.inmobi.media.Sk;
import com.moloco.sdk.internal.publisher.i0_2;

import pdf.scanner.scannerapp.free.pdfscanner.MainActivity;
import pdf.scanner.scannerapp.free.pdfscanner.R;
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.setting.PDFSettingActivity;

import kotlin.Unit;

public final class ViewLookupLambda implements NoArgFunction {

    public final int kind;
    public final Object target;

    public ViewLookupLambda(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                RestoreListFragment restoreListFragment = (RestoreListFragment) this.target;
                androidx.fragment.app.l_2 activity = restoreListFragment.J();
                // A host that is not a RestoreActivity, including a null one, skips the prompt and
                // proceeds at once.
                RestoreActivity restoreActivity = activity instanceof RestoreActivity ? (RestoreActivity) activity : null;
                if (restoreActivity == null) {
                    restoreListFragment.proceed();
                    return Unit.INSTANCE;
                }
                SyncManager.INSTANCE.getClass();
                BackupRuntime backupRuntime = SyncManager.connectivityChannel;
                // The prompt appears only when the running and network flags are both false and
                // the restore lane is inactive; if any of the three is set, the fragment proceeds
                // directly.
                if (!((Boolean) backupRuntime.runningFlow.state.getValue()).booleanValue() && !((Boolean) backupRuntime.networkFlow.state.getValue()).booleanValue() && !((SyncLaneProgress) backupRuntime.restoreOptionsFlow.state.getValue()).active) {
                    TextLambda textLambda = new TextLambda(restoreListFragment, 0);
                    restoreListFragment.showPrompt(restoreActivity, new ProviderLambda(0), textLambda);
                    return Unit.INSTANCE;
                }
                restoreListFragment.proceed();
                return Unit.INSTANCE;
            case 1:
                int i = PDFPreviewActivity.classInitMarker;
                return (RelativeLayout) ((PDFPreviewActivity) this.target).findViewById(R.id.rootMiniMenuCrop);
            case 2:
                int i2 = PDFSettingActivity.classInitMarker;
                return (TextView) ((PDFSettingActivity) this.target).findViewById(R.id.txtButtonChangePassword);
            case 3:
                return ((i0_2) this.target).h.b;
            case 4:
                return Sk.g((Sk) this.target);
            default:
                int i3 = MainActivity.classInitMarker;
                return (Group) ((MainActivity) this.target).findViewById(R.id.cl_main_add_pdf_file_nav);
        }
    }
}
