/*
 * Gives a batch of files one shared edit time and saves them. It then stamps and saves the
 * document found from the first file, refreshes that document's folder and schedules its sync.
 */
package app.data

import app.log.ErrorLogger
import ai.file.model.AiDocument
import ai.file.model.AiFile
import app.time.MonotonicClock

class UpdateAiFilePageOrderJob(
    private val documents: List<AiFile>,
    private val fr: FileDataRepo
) : Runnable {

    override fun run() {
        val files = documents.copyWithoutNulls()
        // Timestamps strictly increase, even when the wall clock repeats or goes back
        var now = System.currentTimeMillis()
        val last = MonotonicClock.lastTime
        if (now > last) {
            MonotonicClock.lastTime = now
        } else {
            // Example: a clock of 1000 and a lastTime of 1000 give 1001.
            now = last + 1L
            MonotonicClock.lastTime = now
        }
        for (f in files) {
            f.lastEditTime = now
        }
        fr.fileDao.updateAll(files)
        var parent: AiDocument? = null
        if (files.isNotEmpty()) {
            try {
                parent = fr.touchDocument(files[0])
                if (parent != null) {
                    parent.lastEditTime = now
                    runCatching { fr.documentDao.insert(parent) }
                    fr.updateDocumentFolder(parent)
                }
            } catch (e: Exception) {
                ErrorLogger.logError("uafiorkf", e)
            }
        }
        // A parent that was set before a later step threw still gets its sync scheduled; an empty
        // list schedules nothing.
        if (files.isNotEmpty() && parent != null) {
            fr.scheduleDocumentSync(fr.context, parent)
        }
    }
}
