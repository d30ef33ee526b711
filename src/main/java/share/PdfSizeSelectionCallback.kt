package share

import app.data.AppSettings
import iap.BadgeType
import pdfexport.sizedialog.FileSizeDialog
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.ShareSubscribeActivity
import pdfoption.CompressionLevel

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
        // Weekly only opens the subscription screen. Loading starts just for Premium and Monthly.
        when (iapSubType) {
            BadgeType.Weekly -> {
                ShareSubscribeActivity.ShareSubscribeLauncher.launch(helper.activity)
            }

            BadgeType.Premium,
            BadgeType.Monthly, -> {
                helper.loadInBackground()
            }
        }
    }
}
