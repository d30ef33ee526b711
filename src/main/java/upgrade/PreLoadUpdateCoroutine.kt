/*
 * Switches to the IO dispatcher to preload the sheet config for the given version code, and
 * suspends until that call returns.
 */
package upgrade

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.guide.SplashActivity

suspend fun SplashActivity.preLoadUpdateInfo(versionCode: Int) {
    withContext(Dispatchers.IO) {
        preloadSheetConfig(versionCode.toString())
    }
}
