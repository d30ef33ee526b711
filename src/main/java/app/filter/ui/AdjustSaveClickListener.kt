/*
 * Handles the save tap on an adjustment bottom view. It first saves the toggle switch state to
 * settings and preferences when that state differs from the stored one. It then either opens a
 * confirmation dialog or finishes by notifying the view's listener and hiding the anchor. The
 * dialog path needs all of these: single mode, a visible hint view, the switch off, and the stored
 * "pb_is_sfaac" flag true. On that path the method returns early and leaves the anchor invisible,
 * so the listener is not called here.
 */
package app.filter.ui

import android.app.Activity
import android.content.Context
import android.view.View
import app.data.AppSettings
import app.language.AppPreferences
import app.ui.listener.AdjustDialog
import app.util4.AnalyticsLogger
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.AdjustFilterBottomView
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.AdjustFilterHelper

class AdjustSaveClickListener(
    private val context: Context,
    private val anchorView: View,
    private val adjustView: AdjustFilterBottomView
) : View.OnClickListener {
    override fun onClick(view: View) {
        AnalyticsLogger.logFilter( "adjust_save_click")

        // 1. Handle toggle switch
        adjustView.toggleSwitch?.let { switchBtn ->
            val newState = switchBtn.isChecked
            val settings = AppSettings.getInstance(context)

            // The write happens only on a change, so saving an unchanged switch skips both the
            // preference write and the apply event.
            if (newState != settings.isIaaEnabled()) {
                settings.iaaEnabled = newState
                AppPreferences.putBoolean(
                    AppPreferences.get(settings.appContext),
                    "pb_iaa",
                    newState
                )
                val stateStr = if (newState) "on" else "off"
                AnalyticsLogger.logFilter("adjust_apply_$stateStr")
            }
        }

        // 2. Decide whether the confirmation dialog has to be shown
        var proceed = false

        if (adjustView.singleMode) {
            adjustView.singleHintView?.let { hintView ->
                if (hintView.visibility == View.VISIBLE) {
                    adjustView.toggleSwitch?.let { switchBtn ->
                        if (!switchBtn.isChecked) {
                            val settings = AppSettings.getInstance(context)

                            // Lazy load the dialog preference
                            if (settings.flagE0 == null) {
                                val prefs = AppPreferences.getInstance(settings.appContext)
                                // flagE0 is cached on the settings instance after its first read,
                                // so later taps skip the preference lookup; a missing key counts
                                // as true.
                                settings.flagE0 = prefs.prefs.getBoolean("pb_is_sfaac", true)
                            }

                            val shouldShowDialog = settings.flagE0!!
                            if (shouldShowDialog) {
                                // This branch needs the listener's context to be an Activity,
                                // because it is cast for the dialog.
                                val dialog = AdjustDialog(
                                    context as Activity,
                                    AdjustFilterHelper(context, anchorView, adjustView)
                                )
                                dialog.initContent()
                                dialog.show()

                                // Hide anchor while dialog is shown
                                anchorView.visibility = View.INVISIBLE
                                // Returning here skips step 3, so onModeChanged is not called and
                                // the anchor stays INVISIBLE rather than GONE.
                                return // Halt execution here to wait for dialog
                            }
                        }
                    }
                }
            }
            // Proceed if not showing dialog
            proceed = true
        } else {
            proceed = true
        }

        // 3. Finalize Action
        if (proceed) {
            adjustView.listener?.onModeChanged(true)
            // Outside single mode this step always runs, whatever the switch state.
            anchorView.visibility = View.GONE
        }
    }
}
