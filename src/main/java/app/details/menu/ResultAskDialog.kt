/*
 * Shows a bottom sheet asking whether the result was good, and it cannot be cancelled. Setting up
 * the content logs result_ask_show and writes two flags that mark the sheet as shown. The good
 * view is handled by CaptureLambda kind 1. The not-good view is handled by SettingsLambda kind 0,
 * which dismisses the sheet and then calls onNotGood on the listener.
 */
package app.details.menu

import android.view.View
import app.data.AppSettings
import app.data.CaptureLambda
import pdf.scanner.scannerapp.free.pdfscanner.R
import app.language.AppPreferences as PreferenceStore
import share.BaseShareActivity
import app.ui2.BaseBottomSheetDialog
import app.util4.AnalyticsLogger
import app.util4.setThrottledClickListener

class ResultAskDialog(activity: BaseShareActivity, listener: ResultAskListener) : BaseBottomSheetDialog(activity, R.style.BottomSheetDialogStyle) {
    override fun getLayoutId(): Int = R.layout.dialog_result_ask

    override fun setupBeforeContent() {
    }

    override fun setupAfterContent() {
        AnalyticsLogger.logAsk("result_ask_show")

        val settings = AppSettings.getInstance(activity)
        // Both flags are written as soon as the content is built, before the user answers.
        settings.resultAskShown = true
        PreferenceStore.getInstance(settings.context).putBoolean("pb_is_ad_ir", true)

        // With cancelling turned off, back and outside touches leave the sheet open, so it closes
        // only through its buttons.
        setCancelable(false)
        val goodButton = findViewById<View?>(R.id.tv_good)
        if (goodButton != null) goodButton.setThrottledClickListener(600L, CaptureLambda(this, 1))

        val notGoodButton = findViewById<View?>(R.id.ll_not_good)
        if (notGoodButton != null) notGoodButton.setThrottledClickListener(600L, SettingsLambda(this, 0))
    }

    /**
     * Both fields are assigned in init. SettingsLambda kind 0 reads listener when the not-good
     * view is tapped.
     */
    val activity: BaseShareActivity
    val listener: ResultAskListener

    init {
        this.activity = activity
        this.listener = listener
    }

    interface ResultAskListener {
        fun onGood()
        fun onNotGood()
    }
}
