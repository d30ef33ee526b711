/*
 * Shows a blocking loading dialog and writes a cache copy of the current file on the IO
 * dispatcher. It then opens the filter screen for that file and its document, and finally closes
 * the dialog.
 */
package ai.document.actions

import android.content.Intent
import app.cachefile.CacheFileHelper
import app.cachefile.createCacheAiFileForAdjustFilter
import app.clicklisteners.DimmedDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiFileListActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity

class ClickAdjustCoroutine(private val activity: AiFileListActivity) {

    suspend fun run() {
        // One dialog instance is kept on the activity and reused across taps.
        if (activity.loadingDialog == null) {
            activity.loadingDialog = DimmedDialog()
        }
        activity.loadingDialog?.showDialog(activity.getSupportFragmentManager())
        activity.loadingDialog?.setCancelable(false)
        val aiDocument = activity.getCurrentItem()
        
        aiDocument?.let { 
            val aiDocument = it 
            if (activity.document != null) {
                val instance = CacheFileHelper.getInstance(activity)
                
                val a = activity
            
                val n = activity.document
            
                val sourceDocument = n!!

                val parameter = Dispatchers.IO

                // The cache write runs off the main thread, and the coroutine suspends until it
                // returns, so the filter screen is opened only after the write completes.
                withContext(parameter) { instance.createCacheAiFileForAdjustFilter(a, aiDocument, sourceDocument) }
                val docId = activity.document!!.docId
                val fileId = aiDocument.fileId

                val intent = Intent(activity, FilterActivity::class.java)

                intent.putExtra("ei_ft", 204)
                intent.putExtra("el_adi", docId)
                intent.putExtra("el_afi", fileId)
                // If there is no current item or no document, the screen is not opened, yet the
                // dialog is still dismissed below.
                activity.startActivityForResult(intent, 151)
            }
        }

        // dismissAllowingStateLoss avoids the exception that dismiss throws when the activity's
        // state has already been saved.
        activity.loadingDialog?.dismissAllowingStateLoss()
        return Unit
    }
}
