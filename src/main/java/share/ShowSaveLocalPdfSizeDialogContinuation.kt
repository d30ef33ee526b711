/*
 * Calls showSaveLocalPDFSizeDialog with false and returns its result unchanged.
 */
package share

/**
 * Resumes [SharePdfHelper.showSaveLocalPDFSizeDialog].
 */
internal class ShowSaveLocalPdfSizeDialogContinuation(private val helper: SharePdfHelper) {
    suspend operator fun invoke(): Any? {
        return helper.showSaveLocalPDFSizeDialog(false)
    }
}
