package app.ai.document

import ai.file.model.AiFile
import android.content.Context

/**
 * Drops what was worked out from the page's current crop (the cached auto-filter pictures), so the
 * next step builds them again from the new crop.
 */
fun AiFile.cleanAiDocumentCache(context: Context) {
    deleteAutoFilterPicFile(context)
}
