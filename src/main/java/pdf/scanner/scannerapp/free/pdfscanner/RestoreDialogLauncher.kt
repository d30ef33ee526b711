package pdf.scanner.scannerapp.free.pdfscanner

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import restore2.CreateRestoreRepo

class RestoreDialogLauncher(private val activity: MainActivity) {

    /**
     * Clears any pending restore, then reports the step done with true.
     */
    fun mayNeedShowRestoreDialog() {
        activity.launch {
            CreateRestoreRepo.getInstance().removeRestore(activity)
            // Runs only after removeRestore returns, so onDone always follows the removal.
            launch(Dispatchers.Main) {
                activity.flowController.onDone(true)
            }
        }
    }
}
