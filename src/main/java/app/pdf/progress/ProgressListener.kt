package app.pdf.progress

/** Page progress of PdfCreator: called 1-based before each page is built. */
interface ProgressListener {
    fun onProgress(current: Int, total: Int)
}
