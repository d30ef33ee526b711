package app.filter.ui;

import app.adjust.FilterType;
import app.coroutine.Coroutines;
import kotlinx.coroutines.internal.MainDispatcherLoader;
import app.join.AdLog;
import app.dorsalio.MoveToFolderJob;
import ads.ui.AdChoicesDialog;
import app.ui.AdState;
import ads.ui.ItemActionHost;
import app.ui.VideoAdPanel;
import app.sync12.NewNameInputDialog;
import app.util4.AnalyticsLogger;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.Reference;

import pdf.scanner.scannerapp.free.pdfscanner.process.filter.AdjustFilterBottomView;
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveAiDocumentActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.AddSignatureActivity;
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner;

/**
 * One click listener serving seven targets. The kind picks the branch, and any kind above 5 takes
 * the debug-menu branch.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickHandler(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        Context context;
        switch (this.kind) {
            case 0:
                int i = AdjustFilterBottomView.STATIC_INIT;
                ((AdjustFilterBottomView) this.target).selectedType = FilterType.SHARPEN;
                ((AdjustFilterBottomView) this.target).updateSelection();
                AnalyticsLogger.instance.getClass();
                AnalyticsLogger.logFilter("adjust_details_click");
                return;
            case 1:
                int i2 = MoveAiDocumentActivity.STATIC_INIT;
                // Starts the document move on the main dispatcher. The click returns without
                // waiting for it.
                Coroutines.launch((MoveAiDocumentActivity) this.target, MainDispatcherLoader.dispatcher, null, new MoveToFolderJob((MoveAiDocumentActivity) this.target, null), 2);
                return;
            case 2:
                ((ItemActionHost) this.target).performAction();
                return;
            case 3:
                AdState adState = ((VideoAdPanel) this.target).adState;
                // Prefers the context held by the ad state's reference. Falls back to the clicked
                // view's context when there is no reference or it has been cleared.
                Reference reference = adState.contextRef;
                if (reference != null) {
                    context = (Context) reference.get();
                } else {
                    context = null;
                }
                if (context == null) {
                    context = view.getContext();
                }
                // Stream 3 is STREAM_MUSIC and focus type 2 is AUDIOFOCUS_GAIN_TRANSIENT. Focus is
                // requested even when the state turns out to be destroyed below.
                AudioManager audioManager = (AudioManager) context.getSystemService("audio");
                if (audioManager != null) {
                    audioManager.requestAudioFocus(adState.focusListener, 3, 2);
                }
                if (!adState.destroyed) {
                    // State 1 becomes 4 before the dialog opens, and no other state is changed.
                    if (adState.state == 1) {
                        adState.state = 4;
                    }
                    try {
                        new AdChoicesDialog(adState, context).show();
                        // Set only when show() returned without throwing.
                        adState.dialogShown = true;
                        return;
                    } catch (Throwable th) {
                        th.printStackTrace();
                        AdLog.error(null, "Unable to start video dialog! Check myTarget MediaAdView, maybe it was created with non-Activity context");
                        adState.release();
                        return;
                    }
                } else {
                    return;
                }
            case 4:
                int i3 = AddSignatureActivity.STATIC_INIT;
                ((AddSignatureActivity) this.target).getSignaturePad().restore();
                AnalyticsLogger.instance.getClass();
                AnalyticsLogger.logSignature("addsignature_restore");
                return;
            case 5:
                NewNameInputDialog newNameInputDialog = (NewNameInputDialog) this.target;
                TextView textView = newNameInputDialog.nameInput;
                // Clears the name input, and does nothing while the view is not set.
                if (textView != null) {
                    textView.setText("");
                    return;
                }
                return;
            default:
                // With no listener registered, the debug click is ignored.
                AdManagerBanner.DebugTypeListener listener = ((AdManagerBanner) this.target).getListener();
                if (listener != null) {
                    listener.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_FAILED_OCR_TIP);
                    return;
                }
                return;
        }
    }
}
