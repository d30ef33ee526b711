/*
 * Handles the negative answer in an ask popup. It reports it through onCancel2, then logs an
 * analytics event whose middle word depends on whether a rating is already cached, then detaches
 * the popup view.
 */
package app.dialog;

import android.view.View;

import app.config2.AppRateManager;
import app.playback.NumberHelper;
import app.util4.AnalyticsLogger;

public final class NotGoodClickListener implements View.OnClickListener {
    public final AskPopupView holder;
    public final View view;
    public final String tag;

    public NotGoodClickListener(AskPopupView askPopupView, String str, View view) {
        this.holder = askPopupView;
        this.tag = str;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        View view2 = this.view;
        AskPopupView askPopupView = this.holder;
        // The listener is called without a null check, so the popup must have one set before this
        // click can fire.
        askPopupView.listener.onCancel2();
        AppRateManager instance = AppRateManager.companion.getInstance(askPopupView.activity);
        String str = instance.getRatedCached() ? "thanks" : "rate";
        AnalyticsLogger instance2 = AnalyticsLogger.instance;
        String sb = NumberHelper.buildThreeStrings("ask_choose_notgood_", str, "_").append(this.tag).toString();
        instance2.getClass();
        AnalyticsLogger.logAsk(sb);
        try {
            // This removes the view captured at construction, not the clicked one; any exception
            // here is swallowed, so the click still completes after cancelling and logging.
            askPopupView.parentView.removeView(view2);
        } catch (Exception unused) {
        }
    }
}
