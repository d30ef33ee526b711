/*
 * Removes the document's auto-filter directory and all of its contents through
 * FileUtils.deleteRecursively.
 */
package app.ai.document

import ai.file.model.AiFile
import android.content.Context
import app.language.FileUtils
import java.io.File

fun AiFile.deleteAutoFilterPicFile(context: Context) {
    val autoFilterDir = File(this.getAutoFilterDir(context))
    FileUtils.deleteRecursively(autoFilterDir)
}
