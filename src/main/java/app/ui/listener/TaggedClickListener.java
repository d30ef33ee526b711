package app.ui.listener;

import analytics.EventLogger;
import app.copy.CopyToThisFolderCoroutine;
import app.coroutine.Coroutines;
import app.data.AppSettings;
import app.language.AppPreferences;

import androidx.appcompat.app.a.DebugAdActivity;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import pdf.scanner.scannerapp.free.pdfscanner.process.filter.AdjustFilterBottomView;
import pdf.scanner.scannerapp.free.pdfscanner.process.function.copy.CopyAiDocumentActivity;
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner;

import android.view.View;

/**
 * One click handler for several screens. kind chooses the branch, and target must be of the type
 * that branch casts to, or a ClassCastException is thrown. Any kind above 2 is treated as a
 * AdManagerBanner.
 */
public final class TaggedClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public TaggedClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        Object obj = target;
        switch (kind) {
            case 0:
                EventLogger.log("adjust_ask", "adjust_ask_click_allpage");
                AdjustDialog dialog = (AdjustDialog) obj;

                pdf.scanner.scannerapp.free.pdfscanner.process.filter.AdjustFilterHelper helper1
                        = dialog.filterHelper;

                // With no helper, only the event is logged, and the dialog is still dismissed.
                if (helper1 != null) {

                    AppSettings appSettings = (AppSettings.FACTORY.get(helper1.getContext()));
                    // The flag is set in memory and also stored in preferences under pb_iaa.
                    appSettings.setIaaEnabled(true);

                    AppPreferences preferences = AppPreferences.factory.get(appSettings.getAppContext());
                    AppPreferences.putBoolean2(preferences, "pb_iaa", true);

                    // Reports the mode change to the panel's listener, then hides the panel.
                    helper1.hide();
                }

                dialog.dismiss();
                return;
            case 1:
                CopyAiDocumentActivity activity = (CopyAiDocumentActivity) obj;
                // The copy runs in a coroutine tied to the activity's job; a storage IOException
                // goes to the activity's handler.
                BuildersKt.launch(activity, Dispatchers.getMain().plus(activity.getExceptionHandler()), CoroutineStart.DEFAULT,
                        new CopyToThisFolderCoroutine(activity));
                return;
            case 2:
                // "Full Config" is the full-screen (interstitial) ad selection.
                String[] configKeys = DebugAdActivity.Companion.getInterstitialAdKeys();
                boolean[] configChecked = DebugAdActivity.Companion.getInterstitialAdsEnabled();
                String[] configLabels = DebugAdActivity.Companion.getInterstitialAdNames();
                ((DebugAdActivity) obj).showAdChoiceDialog("Full Config", configLabels, configChecked, configKeys);
                return;
            default:
                AdManagerBanner helper = (AdManagerBanner) obj;
                AdManagerBanner.DebugTypeListener listener = helper.getListener();
                if (listener != null) {
                    listener.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_CROP_DONE_TIP);
                }
                return;
        }

    }
}
