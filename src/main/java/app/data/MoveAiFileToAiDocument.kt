/*
 * Moves the given pages into an existing document through mergeIntoDocument, with no source
 * documents, folder name or progress callback.
 */
package app.data

import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.content.Context

suspend fun FileDataRepo.moveAiFileToAiDocument(
    context: Context,
    document: AiDocument,
    fileList: ArrayList<AiFile>,
) {
    mergeIntoDocument(
        context,
        document,
        fileList,
        emptyList(),
        null,
        null,
    )
}
