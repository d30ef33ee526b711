/*
 * Suspend wrapper that shows the share size dialog with the given flag.
 */
package share

class SelectPDFFileSizeDialogContinuation(
    private val helper: SharePdfHelper,
    private val flag: Boolean
) {
    suspend fun invokeSuspend() {
        helper.showSelectPDFFileSizeDialog(flag)
    }
}
