/*
 * Finishes the watermark screen as a suspend block run in a coroutine. It shows a dimmed dialog
 * and takes the adapter's watermark, or no watermark when its text is empty. It then either
 * applies the watermark or just sets result 237. Applying bumps a weekly usage count, then
 * branches on flowType: it writes watermarked pages or a new document on Dispatchers.IO, or it
 * hands the settings back. Every path ends by dismissing the dialog and finishing the activity.
 */
package app.tasks

import ai.file.model.AiDocument
import android.content.Intent
import app.cachefile.CacheFlags
import app.clicklisteners.DimmedDialog
import app.config2.AppRateManager
import app.data.createWatermarkAiDocumentCoroutine
import app.data.CreateWatermarkAiFile
import app.data.FileDataRepo
import app.language.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.WatermarkActivity
import app.thumbnail.ThumbnailEntry

class FinishAddWatermarkCoroutine(private val activity: WatermarkActivity) : suspend (CoroutineScope) -> Unit {
    private suspend fun processEntry(entry: ThumbnailEntry) {
        val rateManager = AppRateManager.getInstance(activity)
        // The new count goes both to AppPreferences under "pi_ru_uwt" and to the rate manager, so
        // both hold the same value; a stored 3 becomes 4 in each.
        val count = rateManager.getWeeklyUsageCount() + 1
        AppPreferences.getInstance(activity).putInt("pi_ru_uwt", count, false)
        rateManager.setWeeklyUsageCount(count)
        when (activity.flowType) {
            1 -> {
                // A missing "el_adi" extra falls back to id 0; when no document is found nothing
                // is written, album stays null and the result is 239.
                val document = FileDataRepo.getInstance(activity).findDocumentById(activity.intent.getLongExtra("el_adi", 0))
                var album: AiDocument? = null
                if (document != null) {
                    // A one-page document gets the watermark written onto its single file, leaving
                    // album null; with more pages a new document is built and returned, so only
                    // that branch gives result 238.
                    if (document.aiFileList.size == 1) {
                        val cacheFileHelper = FileDataRepo.getInstance(activity)
                        val aiFile = document.aiFileList.last()
                        withContext(Dispatchers.IO) { CreateWatermarkAiFile(activity, aiFile, entry, cacheFileHelper, document).run() }
                    } else {
                        val cacheFileHelper2 = FileDataRepo.getInstance(activity)
                        album = withContext(Dispatchers.IO) {
                            cacheFileHelper2.createWatermarkAiDocumentCoroutine(document, activity, entry)
                        }
                    }
                }
                // Set on every path of this flow, even when no document was found.
                CacheFlags.getInstance().dirty = true
                if (album == null) {
                    activity.setResult(239)
                } else {
                    val intent = Intent()
                    intent.putExtra("el_adi", album.docId)
                    activity.setResult(238, intent)
                }
            }
            2 -> {
                val document2 = FileDataRepo.getInstance(activity).findDocumentById(activity.intent.getLongExtra("el_adi", 0))
                val aiFile = FileDataRepo.getInstance(activity).findFileById(activity.intent.getLongExtra("el_afi", 0))
                // Pages are written only when both the document and the file exist, but result 239
                // is set either way.
                if (document2 != null && aiFile != null) {
                    val cacheFileHelper3 = FileDataRepo.getInstance(activity)
                    withContext(Dispatchers.IO) { CreateWatermarkAiFile(activity, aiFile, entry, cacheFileHelper3, document2).run() }
                }
                CacheFlags.getInstance().dirty = true
                activity.setResult(239)
            }
            3, 4 -> {
                // Hands the chosen watermark back to the caller as JSON
                val intent = Intent()
                val json = JSONObject()
                json.put("js_t", entry.text)
                json.put("ji_s", entry.textSize)
                json.put("ji_c", entry.color)
                intent.putExtra("ejs_wd", json.toString())
                activity.setResult(237, intent)
            }
            else -> Unit
        }
    }

    override suspend fun invoke(scope: CoroutineScope) {
        (activity.shareLayout.value as DimmedDialog).showDialog(activity.supportFragmentManager)
        val adapter = activity.adapter
        val entry = if (adapter != null) {
            val wd = adapter.watermarkData
            if (wd != null) {
                val txt = wd.text
                // Only an empty text counts as no watermark; a null text still keeps the entry.
                if (txt != null && txt.length == 0) null else adapter.watermarkData
            } else {
                adapter.watermarkData
            }
        } else null
        // With no entry the result is 237 without an intent: the same code flows 3 and 4 use, but
        // without the "ejs_wd" extra.
        if (entry == null) activity.setResult(237) else processEntry(entry)
        (activity.shareLayout.value as DimmedDialog).dismissAllowingStateLoss()
        activity.finish()
    }
}
