/*
 * Merges several documents into the first one while keeping that first object as the result: pages
 * from every later document are gathered and handed to mergeIntoDocument together with those
 * documents. Progress is reported from the base page count upward.
 */
package app.data

import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.content.Context
import app.pdf.progress.ProgressListener

/**
 * example
 * val merged = repo.mergeAiDocumentsPreservingIdentity(
 *     aiDocuments = arrayListOf(base, pdf, txt),
 *     progressListener = object : app.pdf.progress.ProgressListener {
 *         override fun onProgress(currentPages: Int, totalPages: Int) {
 *             view.post { progressBar.progress = currentPages * 100 / totalPages }
 *         }
 *     },
 *     context = context,
 *     folderName = "dir-root-id",
 * )
 *
 */
suspend fun FileDataRepo.mergeAiDocumentsPreservingIdentity(
    aiDocuments : ArrayList<AiDocument>,
    progressListener: ProgressListener?,
    context : Context,
    folderName : String,
) : AiDocument {
    val documents = aiDocuments.copyWithoutNulls()
    // An empty list fails here with IllegalArgumentException before any progress is reported.
    if (documents.isEmpty()) {
        throw IllegalArgumentException("merge requires at least one document")
    }
    val base = documents.first()
    val mergeDocs = documents.drop(1)
    val aiFileToMove = ArrayList<AiFile>()
    mergeDocs.forEach { doc ->
        aiFileToMove.addAll(doc.getResolvedAiFiles())
    }
    // With pages 3, 2 and 4 the total is 9, so the first report is 3/9 and after k moved pages it
    // is (3+k)/9.
    val totalPages = documents.sumOf { it.aiFileList.size }
    // 进度回调
    progressListener?.onProgress(base.aiFileList.size, totalPages)
    // 将其余文档的页面移动到 base
    val basePages = base.aiFileList.size
    val multiplePages: (Int) -> Unit = { moved -> progressListener?.onProgress(basePages + moved, totalPages) }
    mergeIntoDocument(context, base, aiFileToMove, mergeDocs, folderName, multiplePages)
    return base
}
