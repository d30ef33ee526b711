/*
 * Reports whether any document JSON in the list, once parsed, has a page whose uuid is in the page
 * id set.
 */
package app.sync.repo

import app.sync.manifest.Document

class ContainsCommittedDocumentPageBlock(
    private val documentIds: List<String>,
    private val pageIds: HashSet<String>
) {
    suspend operator fun invoke(): Boolean = documentIds.any { raw ->
        Document.DocumentParser.fromJson(raw).pages.any { page ->
            page.uuid in pageIds
        }
    }
}
