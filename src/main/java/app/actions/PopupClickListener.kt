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
    override fun onClick(v: View) {
        val accountCache = AccountCache.getInstance(activity)
        accountCache.autoBackupEnabled = false
        AppPreferences.putBoolean(AppPreferences.getInstance(accountCache.context), "b_disi", false)
        AnalyticsLogger.logSync("backup_method_click_manual")
        window.dismiss()
    }
}
