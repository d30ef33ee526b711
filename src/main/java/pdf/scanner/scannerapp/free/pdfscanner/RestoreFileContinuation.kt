package pdf.scanner.scannerapp.free.pdfscanner

class RestoreFileContinuation(private val activity: MainActivity) {

    fun invokeSuspend() {
        // Reports the step finished with false, unlike the callbacks that pass true.
        activity.flowController.onDone(false)
    }
}
