package app.ai.document

import ai.file.model.AiFile
import android.content.Context

/** [AiFile.cleanAiDocumentCache] in the call form some callers use. */
fun cleanAiDocumentCache(aiFile: AiFile, context: Context) {
    aiFile.cleanAiDocumentCache(context)
}
