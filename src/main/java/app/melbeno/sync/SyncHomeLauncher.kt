/*
 * A home sync dialog listener that, on confirmation, opens SyncHomeActivity from the given
 * activity with the arguments "home" and false.
 */
package app.melbeno.sync

import androidx.fragment.app.FragmentActivity
import app.sync12.HomeSyncDialog
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity

class SyncHomeLauncher(@JvmField val activity: FragmentActivity) : HomeSyncDialog.Listener {
    override fun onSyncConfirmed() {
        SyncHomeActivity.launch(activity, "home", false)
    }
}
