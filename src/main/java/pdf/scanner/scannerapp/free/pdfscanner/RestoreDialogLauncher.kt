package pdf.scanner.scannerapp.free.pdfscanner

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import restore2.CreateRestoreRepo

class RestoreDialogLauncher(private val activity: MainActivity) {

    /**
     * The restore offer was turned down: clears the pending restore, then moves the start-up dialog
     * chain on.
     */
    fun mayNeedShowRestoreDialog() {
        activity.launch {
            CreateRestoreRepo.getInstance().removeRestore(activity)
            // Runs only after removeRestore returns, so the chain moves on after the removal.
            launch(Dispatchers.Main) {
                activity.dismissListener.onResult(true)
            }
        }
    }
}
