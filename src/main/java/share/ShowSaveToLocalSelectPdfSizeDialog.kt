package share

/**
 * Shows the file size dialog used before saving the PDF locally.
 */
internal class ShowSaveToLocalSelectPdfSizeDialog(private val helper: SharePdfHelper, private val flag: Boolean) {
    /**
     * Forwards the stored flag unchanged to the local-save dialog.
     */
    suspend operator fun invoke() {
        helper.showSaveLocalPDFSizeDialog(flag)
    }
}
