package app.crop.detect

import android.content.DialogInterface
import app.data.AppSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The crop-mode sheet closed: with auto crop chosen every page is detected; otherwise every page
 * is reset to the whole picture (manual mode).
 */
class CropModeDismissListener(private val dialog: CropModeDialog) : DialogInterface.OnDismissListener {
    override fun onDismiss(d: DialogInterface?) {
        val activity = dialog.cropHost
        val auto = AppSettings.getInstance(activity).isBsacdEnabled()
        activity.autoDetectEnabled = auto
        if (auto) {
            activity.startAutoSelectedJob()
        } else {
            activity.launch(Dispatchers.Main) {
                AutoSelectTask(activity).execute()
                activity.updateModeIcon(false)
                activity.pageAdapter?.refreshItem(activity.currentIndex)
            }
        }
    }
}
