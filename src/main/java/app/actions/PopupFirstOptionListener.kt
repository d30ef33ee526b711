package app.actions

import android.view.View
import android.widget.PopupWindow
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity

/** The backup-method popup's first option: backup runs automatically ("b_disi" on). */
class PopupFirstOptionListener(
    private val activity: SyncHomeActivity,
    private val window: PopupWindow
) : View.OnClickListener {
    override fun onClick(v: View) = chooseBackupMethod(activity, window, auto = true)
}
