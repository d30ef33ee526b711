/*
 * Calls showSelectPDFFileSizeDialog with false and returns its result.
 */
package share

/**
 * Resumes [SharePdfHelper.showSelectPDFFileSizeDialog].
 */
internal class ShowPdfSizeDialogContinuation(private val helper: SharePdfHelper) {
    suspend operator fun invoke(): Any? {
        return helper.showSelectPDFFileSizeDialog(false)
    }

}
