/*
 * Runs seven unrelated actions from one Function1, chosen by kind, with target and p cast to what
 * each branch needs. The branches answer the not-good choice of ResultAskDialog, ask for storage
 * access from a SaveDialog, and close a FeedbackDialog. Three branches forward p to another
 * object. The last branch starts an upgrade from settings only when a Wi-Fi or cellular network is
 * active and otherwise shows a toast.
 */
package app.details.menu

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.Toast
import com.inmobi.media.Ai
import com.inmobi.media.Fi
import com.inmobi.media.S5_2
import app.ui.dialog.SaveDialog
import app.dialog.FeedbackDialog
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.home.setting.SettingActivity
import app.permission.MediaPermissions
import app.ellelor.DaoCallLambda
import app.setting.sync.SettingFragment
import analytics.EventLogger
import app.util4.AnalyticsLogger

/** Shared lambda body; [kind] selects the action run against [target]. */
class SettingsLambda(val target: Any, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p: Any?): Any? {
        when (kind) {
            0 -> {
                AnalyticsLogger.logAsk("result_ask_notgood_click")

                val dialog = target as ResultAskDialog
                dialog.dismiss()
                // Here the dialog is dismissed before the listener runs, the reverse of the
                // AiDocumentDialog handlers, which call the listener first.
                dialog.listener.onNotGood()

                return Unit
            }
            1 -> {
                val pluginBuilder = p as Lc.g_2.a_2

                (target as DaoCallLambda).invoke(pluginBuilder)

                return Unit
            }
            2 -> {
                EventLogger.logEvent("permissions", "storage_dialog_allow_save")

                val dialog = target as SaveDialog

                // The allow event is logged before the request and the request event after it
                // returns. Only then is the dialog dismissed.
                MediaPermissions.requestStorageAndCheck(dialog.activity, dialog.mode, false)
                EventLogger.logEvent("permissions", "storage_dialog_request_save")

                dialog.dismiss()

                return Unit
            }
            3 -> {
                return Fi.a(target as Fi, p as Ai)
            }
            4 -> {
                return S5_2.a(target as S5_2, p as Throwable)
            }
            5 -> {
                val dlg = target as FeedbackDialog

                dlg.dismiss()

                return Unit
            }
            else -> {
                val fragment = target as SettingFragment
                // The is check comes before the cast, so a fragment with no activity, or one
                // hosted by another activity, does nothing.
                if (fragment.getActivity() is SettingActivity) {
                    val activity = fragment.getActivity() as SettingActivity
                    // "connectivity" is the platform's connectivity service name.
                    val manager = activity.getSystemService("connectivity") as ConnectivityManager
                    val networkCapabilities = manager.getNetworkCapabilities(manager.activeNetwork)
                    // Only Wi-Fi or cellular counts as online. No active network gives null
                    // capabilities, and a network with only, for example, ethernet transport also
                    // leads to the toast.
                    if (networkCapabilities != null
                        && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))) {
                        activity.upgradeHelper.onUpgradeClick(activity)
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show()
                    }
                }
                return Unit
            }
        }
    }
}
