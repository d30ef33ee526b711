package share

import app.data.AppSettings
import iap.BadgeType
import pdfexport.sizedialog.FileSizeDialog
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.ShareSubscribeActivity
import pagesetup.CompressionLevel

/**
 * Stores the chosen PDF size and either opens the subscription screen or continues sharing.
 */
internal class PdfSizeSelectionCallback(private val helper: SharePdfHelper) : FileSizeDialog.SizeSelectListener {
    override fun onSelected(pdfFileSizeType: CompressionLevel, iapSubType: BadgeType) {
        // The size is stored before branching, so it is kept even when the subscription screen
        // opens instead.
        helper.selectedSizeType = pdfFileSizeType
        AppSettings.getInstance(helper.activity)
            .setFileSize(pdfFileSizeType)
        // SUBSCRIBE only opens the subscription screen. Loading starts just for REMOVE_AD and FREE.
        when (iapSubType) {
            BadgeType.SUBSCRIBE -> {
                ShareSubscribeActivity.ShareSubscribeLauncher.launch(helper.activity)
            }

            BadgeType.REMOVE_AD,
            BadgeType.FREE -> {
                helper.loadInBackground()
            }
        }
    }
}
