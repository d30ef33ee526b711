/*
 * Deletes a document's saved filter image file when it exists; when no file is found, nothing
 * happens.
 */
package app.ai.document

import ai.file.model.AiFile
import android.content.Context
import java.io.File

class DeleteFilterPicFileJob(private val aiFileUtil: AiFile, private val context: Context) {

    suspend fun run() {
        val fileToDelete = File(aiFileUtil.getFilterImagePath(context))
        if (fileToDelete.exists()) {
            fileToDelete.delete()
        }
    }
}
