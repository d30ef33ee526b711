package session

import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.content.Context
import app.cachefile.CacheFileHelper

/**
 * The document being made by the capture flow (kept by CacheFileHelper) and the events already
 * reported in this run.
 */
class DocumentSession private constructor(private val context: Context) {
    val currentDocument: AiDocument? get() = CacheFileHelper.getInstance(context).currentDocument
    val reportedEvents = ReportedEvents()

    class ReportedEvents {
        val keys = HashSet<String>()
    }

    fun deleteFile(file: AiFile) = CacheFileHelper.getInstance(context).deleteAiFile(file)

    companion object {
        @Volatile
        private var instance: DocumentSession? = null

        fun get(context: Context): DocumentSession =
            instance ?: synchronized(this) { instance ?: DocumentSession(context.applicationContext).also { instance = it } }
    }
}

/** The pages of a document in page order. */
fun AiDocument.loadFiles(): ArrayList<AiFile> = ArrayList(aiFileList.sortedBy { it.pageOrder })

/** A document still in the capture cache (not saved yet) has no id. */
val AiDocument.fromCameraTemp: Boolean get() = docId == 0L
