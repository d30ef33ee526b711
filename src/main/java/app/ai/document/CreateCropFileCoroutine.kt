package app.ai.document

import ai.file.model.AiFile
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import java.io.File

/**
 * Writes the page's crop picture (the raw picture cut along its crop points and straightened)
 * unless one is already there and the crop was not [modified] since.
 */
class CreateCropFileCoroutine(
    private val file: AiFile,
    private val context: Context,
    private val modified: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val cropFile = File(file.getCropImagePath(context))
        if (!modified && cropFile.exists() && cropFile.length() > 0L) return
        cropFile.parentFile?.mkdirs()
        file.createTempCropFile(context, cropFile)
    }
}
