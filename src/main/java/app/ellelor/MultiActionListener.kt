package app.ellelor

import android.view.View
import app.drive.dialog.SyncLogoutDialog
import app.util4.AnalyticsLogger
import app.crop.detect.clickSelectWhole
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.process.album.SelectPhotoFromAlbumActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity

/**
 * Click actions picked by [kind]. Kind 3 is the sign-out button of [SyncLogoutDialog]: the dialog
 * closes and its callback signs out.
 */
class MultiActionListener(private val target: Any, private val kind: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        when (kind) {
            1 -> {
                // The crop screen's mode bar: the page switches between the whole picture and the
                // detected edges ("select whole").
                val activity = target as CropActivity
                activity.launch(kotlinx.coroutines.Dispatchers.Main) { clickSelectWhole(activity) }
            }
            11 -> {
                // The album's import button finishes the selection.
                (target as SelectPhotoFromAlbumActivity).loadPhotosAsync()
            }
            3 -> {
                val dialog = target as SyncLogoutDialog
                AnalyticsLogger.logSync("sync_logout_click")
                dialog.dismiss()
                dialog.listener?.onLogout()
            }
        }
    }
}
