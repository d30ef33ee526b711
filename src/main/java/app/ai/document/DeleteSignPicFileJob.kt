/*
 * Deletes a document's saved sign image file when it exists; when no file is found, nothing
 * happens.
 */
package app.ai.document

import ai.file.model.AiFile
import android.content.Context
import java.io.File

class DeleteSignPicFileJob(private val aiFileUtil: AiFile, private val context: Context) {

    suspend fun run() {
        val fileToDelete = File(aiFileUtil.getSignImagePath(context))
        if (fileToDelete.exists()) {
            fileToDelete.delete()
        }
    }
}
