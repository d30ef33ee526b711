/*
 * Suspend wrapper that shows the email-share size dialog with the given flag.
 */
package share

class ShareEmailSelectPDFFileSizeDialogContinuation(
    private val helper: SharePdfHelper,
    private val flag: Boolean
) {
    suspend fun invokeSuspend() {
        helper.showShareEmailPDFSizeDialog(flag)
    }
}
