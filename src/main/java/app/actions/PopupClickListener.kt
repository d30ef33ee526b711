package app.actions

import android.view.View
import android.widget.PopupWindow
import app.data.AccountCache
import app.language.AppPreferences
import app.util4.AnalyticsLogger
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity

/** The backup-method popup's second option: the user starts each backup ("b_disi" off). */
class PopupClickListener(
    private val kind: Int,
    private val activity: SyncHomeActivity,
    private val window: PopupWindow
) : View.OnClickListener {
    override fun onClick(v: View) = chooseBackupMethod(activity, window, auto = false)
}

/** Stores the backup method picked in the popup ([auto]: backup runs by itself) and closes the popup. */
internal fun chooseBackupMethod(activity: SyncHomeActivity, window: PopupWindow, auto: Boolean) {
    val accountCache = AccountCache.getInstance(activity)
    accountCache.autoBackupEnabled = auto
    AppPreferences.putBoolean(AppPreferences.getInstance(accountCache.context), "b_disi", auto)
    AnalyticsLogger.logSync(if (auto) "backup_method_click_auto" else "backup_method_click_manual")
    window.dismiss()
}
