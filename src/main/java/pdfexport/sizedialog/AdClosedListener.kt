/*
 * When an interstitial ad closes, records the export through
 * FileSizeDialog.updateDailyExportCount, clears the adCallback of both ad singletons and expands
 * the sheet.
 */
package pdfexport.sizedialog

import ads.InterstitialAdHolder
import androidx.fragment.app.FragmentActivity
import app.ads.AdDialogController
import app.ads.SplashAdLoader

class AdClosedListener(
    private val fragment: FileSizeDialog,
    private val context: FragmentActivity
) : InterstitialAdHolder.InterstitialListener {

    override fun onAdClosed() {
        FileSizeDialog.updateDailyExportCount(true, context, fragment.listener)
        SplashAdLoader.getInstance().adCallback = null
        AdDialogController.getInstance().adCallback = null
        fragment.expandSheet()
    }
}
