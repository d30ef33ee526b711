package pdf.scanner.scannerapp.free.pdfscanner

class RestoreFileContinuation(private val activity: MainActivity) {

    fun invokeSuspend() {
        // The restored scan is reopened: the dialog chain is released without moving on (false).
        activity.dismissListener.onResult(false)
    }
}
