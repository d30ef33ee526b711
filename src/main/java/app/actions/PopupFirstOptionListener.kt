package app.actions

import android.view.View
import android.widget.PopupWindow
import app.data.AccountCache
import app.language.AppPreferences
import app.util4.AnalyticsLogger
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity

/** The backup-method popup's first option: backup runs automatically ("b_disi" on). */
class PopupFirstOptionListener(
    private val activity: SyncHomeActivity,
    private val window: PopupWindow
) : View.OnClickListener {
    override fun onClick(v: View) {
        val accountCache = AccountCache.getInstance(activity)
        accountCache.autoBackupEnabled = true
        AppPreferences.putBoolean(AppPreferences.getInstance(accountCache.context), "b_disi", true)
        AnalyticsLogger.logSync("backup_method_click_auto")
        window.dismiss()
    }
}
