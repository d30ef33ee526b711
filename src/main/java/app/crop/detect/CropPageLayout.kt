/*
 * Dialog on the page-indicator base that shows the crop page layout.
 */
package app.crop.detect

import app.clicklisteners.PageIndicatorBaseDialog
import pdf.scanner.scannerapp.free.pdfscanner.R

class CropPageLayout: PageIndicatorBaseDialog() {
    override fun getLayoutId(): Int = R.layout.crop_page_layout
}
