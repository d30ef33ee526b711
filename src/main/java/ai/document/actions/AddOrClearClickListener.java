/*
 * Handles one click for the screen it was built with. The kind code given at construction picks
 * both the action and the type the target must have. The actions are: starting the camera to add
 * pages to the open AiDocument, dismissing a text input fragment, finishing the paper-size screen,
 * clearing a name field, or switching the main screen to its file tab and refreshing it.
 */
package ai.document.actions;

import android.view.View;
import android.widget.TextView;

import ai.file.model.AiDocument;

import analytics.EventLogger;
import app.click.CameraActivityLogic;
import app.filter.ui.TextInputFragment;
import app.sync12.NameInputDialog;
import app.util4.AnalyticsLogger;

import pdf.scanner.scannerapp.free.pdfscanner.MainActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.paper.SelectPaperSizeActivity;

public final class AddOrClearClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public AddOrClearClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Object target = this.target;
        switch (kind) {
            case 0:
                {
                    // For kind 0 the target is an AiDocumentAdapter, and the activity is reached
                    // through it.
                    AiDocumentActivity activity = ((AiDocumentAdapter) target).activity;
                    AiDocument document = activity.document;
                    // With no document loaded, the camera is not started, but the add click is
                    // still logged below.
                    if (document != null) {
                        CameraActivityLogic.CameraLauncher.startCameraForResult(activity, 114, document.getDocId(), null, 24);
                    }
                    AnalyticsLogger.instance.getClass();
                    EventLogger.logEvent("file_details", "file_details_add_click");
                    return;
                }
            case 1:
                ((TextInputFragment) target).dismissAllowingStateLoss();
                return;
            case 2:
                {
                    int index = SelectPaperSizeActivity.DEFAULT_INDEX;
                    ((SelectPaperSizeActivity) target).finish();
                    return;
                }
            case 3:
                {
                    // Kind 3 expects a NameInputDialog. A missing field means there is nothing to
                    // clear, so the click does nothing.
                    TextView nameInput = ((NameInputDialog) target).nameInput;
                    if (nameInput != null) {
                        // The field is set to an empty string, not null.
                        nameInput.setText("");
                    }
                    return;
                }
            default:
                {
                    int index = MainActivity.TAB_INDEX;
                    MainActivity.TabType tab = MainActivity.TabType.TAB_FILE;
                    MainActivity activity = (MainActivity) target;
                    // The file tab is selected first, so the refresh that follows acts on it.
                    activity.selectTab(MainActivity.TabType.TAB_FILE, false);
                    activity.refreshCurrentTab();
                    return;
                }
        }
    }
}
