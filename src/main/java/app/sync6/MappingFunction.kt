/*
 * Runs one of three callbacks chosen by kind. Kind 0 checks a document's pages. Kind 1 turns a
 * restored-document record into a view, using an AiDocument map keyed by uuid. Any other kind
 * passes a path to a signature adapter's listener.
 */
package app.sync6

import ai.file.model.AiDocument
import app.sync7.LocalChange
import app.sync.manifest.Document
import app.details.menu.MoreMenuCommandHandler
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.SignatureAdapter
import app.sync4.SyncRestoredDocument
import app.sync11.SyncRestoredDocumentView

/**
 * Runs one of several small callbacks, selected by [kind].
 */
class MappingFunction(
    private val kind: Int,
    private val state: Any,
    private val extra: Any
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val doc = p1 as Document
                val pages = doc.pages
                // With no pages, false is returned, since the all check below would be vacuously
                // true.
                if (pages.isEmpty()) {
                    false
                } else if (pages.any { (state as LocalChange).localOnlyDeletedPages.containsKey(it.uuid) }) {
                    false
                } else {
                    pages.all { page ->
                        val fileIds = listOfNotNull(page.blob?.fileId, page.secondBlob?.fileId)
                        // Example: a page with a blob id in extra and no second blob passes; a
                        // page with neither blob fails, because its id list is empty.
                        fileIds.isNotEmpty() && fileIds.all { fileId ->
                            fileId.length > 0 && (extra as Set<String>).contains(fileId)
                        }
                    }
                }
            }
            1 -> {
                val record = p1 as SyncRestoredDocument
                val elleLor = (state as LinkedHashMap<String, AiDocument>)[record.docUuid]
                // A record whose docUuid has no entry in the map yields null instead of a view.
                if (elleLor == null) {
                    null
                } else {
                    SyncRestoredDocumentView(
                        docUuid = record.docUuid,
                        displayName = elleLor.displayName,
                        detectedFileCount = elleLor.aiFileList.size,
                        contentDateLabel = ((extra as MoreMenuCommandHandler).invoke(elleLor) as String?) ?: "",
                        restoredAt = record.restoredAt
                    )
                }
            }
            else -> {
                val adapter = state as SignatureAdapter
                val path = extra as String
                // The result is whatever onSignatureSelected returns.
                adapter.listener.onSignatureSelected(path)
            }
        }
    }
}
