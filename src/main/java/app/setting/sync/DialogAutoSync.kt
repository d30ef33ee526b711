/*
 * Shows the auto-sync switch as a single checkbox in an alert dialog; each tick or untick is
 * written to AccountCache at once, so OK only closes the dialog and dismissing it keeps the
 * change.
 */
package app.setting.sync

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.data.AccountCache
import pdf.scanner.scannerapp.free.pdfscanner.R

/** Turns Drive backup on or off (AccountCache's "b_dis" flag, which is true while backup is on). */
class DialogAutoSync : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val cache = AccountCache.getInstance(context)
        val items = arrayOf(getString(R.string.core_auto_sync))
        // The checkbox starts from isBackupEnabled, and the listener hands the checked state to
        // setDisabled as it is: ticking passes true.
        val checked = booleanArrayOf(cache.isBackupEnabled())
        return AlertDialog.Builder(context)
            .setTitle(R.string.sync_service_title)
            .setMultiChoiceItems(items, checked) { _, _, isChecked -> cache.setDisabled(isChecked) }
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    companion object {
        const val TAG = "DialogAutoSync"
    }
}
