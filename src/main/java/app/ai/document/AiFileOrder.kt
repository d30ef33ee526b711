package app.ai.document

import ai.file.model.AiFile

/** The pages in page order (pageOrder, then createTime), ascending, as a new list. */
fun List<AiFile>.sortAiDocumentsByKey(): List<AiFile> = sortedWith(AiDocumentComparator(AiDocumentKeyComparator()))
