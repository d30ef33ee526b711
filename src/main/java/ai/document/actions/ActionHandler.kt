package ai.document.actions

import android.content.Intent
import android.view.View
import app.melbeno.listview.FolderActionListener
import app.util4.AnalyticsLogger
import pagesetup.AppConstants
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.setting.PDFPageSizeSettingActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.setting.PDFSettingActivity

/**
 * The home toolbar's select button: enters selection mode like the list header's select item.
 * Kind 6 is the page size row of the PDF settings: it opens the page size list (request 108).
 */
class ActionHandler(val target: Any, val kind: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        if (target is PDFSettingActivity) {
            val pageSize = target.document?.pdfPageSizeType ?: AppConstants.A4
            target.startActivityForResult(
                Intent(target, PDFPageSizeSettingActivity::class.java).putExtra("es_ppst", pageSize.name), 108
            )
            AnalyticsLogger.getInstance().logPdfSettings("pdfsettings_pagesize_click")
            return
        }
        (target as FolderActionListener).onHidden()
    }
}
