package app.task

import android.content.Context
import app.cachefile.CacheFileHelper
import app.data.FileDataRepo
import kotlinx.coroutines.CoroutineScope

/**
 * Puts the pages of the cache document (what the camera and crop just made) into the saved
 * document [documentId]; with [notify] the document is queued for sync. Nothing happens when the
 * document is gone or the cache holds no page.
 */
class AddNewItemTask(
    private val context: Context,
    private val documentId: Long,
    private val notify: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val repo = FileDataRepo.getInstance(context)
        val document = repo.findDocumentById(documentId) ?: return
        val pages = CacheFileHelper.getInstance(context).currentDocument?.aiFileList ?: return
        if (pages.isEmpty()) return
        repo.mergeIntoDocument(context, document, ArrayList(pages), emptyList(), null, null)
        if (notify) repo.scheduleDocumentSync(context, document)
    }
}
