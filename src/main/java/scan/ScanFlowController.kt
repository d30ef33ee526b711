package scan

import android.app.Activity
import ai.file.model.AiDocument
import app.cachefile.CacheFileHelper
import app.data.FileDataRepo
import document.AiDocumentType

/** Saves the result of a scan flow (the cached document) into the folder the flow started from. */
object ScanFlowController {
    /** Set while a save is in progress. */
    @Volatile
    var pendingSave = false

    /**
     * The cached current document's pages become a new document of the folder [folderId] (the root
     * folder when the id is unknown). Returns the saved document, or null without a cached document.
     */
    suspend fun saveDocument(activity: Activity, folderId: Long, type: AiDocumentType, notify: Boolean, saveOption: Any?): AiDocument? {
        try {
            val repo = FileDataRepo.getInstance(activity)
            val cached = CacheFileHelper.getInstance(activity).currentDocument ?: return null
            val folder = repo.findFolderById(folderId) ?: repo.rootFolder
            return repo.addFilesToFolder(activity, folder, ArrayList(cached.aiFileList), cached.displayName)
        } finally {
            pendingSave = false
        }
    }

    /** Stores the pages of the existing document [docId] again (their OCR text included). */
    fun updateAiDocument(activity: Activity, docId: Long, keepEditTime: Boolean) {
        val repo = FileDataRepo.getInstance(activity)
        val document = repo.findDocumentById(docId) ?: return
        for (file in document.aiFileList) {
            repo.updateAiFile(file, keepEditTime)
        }
        repo.updateDocument(document)
    }
}
