/*
 * Turns a confirmed name from the name dialog into the move-to-new-document job, run on the main
 * dispatcher of the move activity.
 */
package app.dorsalio

import ai.file.model.MelbeNo
import app.sync12.NameInputDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveAiFileActivity

class FileMoveListener(private val activity: MoveAiFileActivity, private val folder: MelbeNo) : NameInputDialog.NameConfirmListener {
    override fun onNameConfirmed(name: String) {
        // Failures from the job go to the activity's exceptionHandler, because
        // moveToNewAiDocumentJob catches nothing itself.
        activity.launch(Dispatchers.Main + activity.exceptionHandler) { moveToNewAiDocumentJob(activity, name, folder) }
    }
}
