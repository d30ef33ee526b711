package app.sync.manifest

/**
 * Latest last-edit timestamp for a document: max(doc lastEditTime, max page lastEditTime).
 */
fun getLatestEditTime(document: Document): Long {
    // With no pages, the MIN_VALUE fallback makes the result the document's own lastEditTime.
    val maxPage = document.pages.maxOfOrNull { it.lastEditTime }
    return maxOf(document.lastEditTime, maxPage ?: Long.MIN_VALUE)
}
