package loader

import android.content.Context
import ai.file.model.AiFile
import app.ai.document.process

/** Makes the page's processed images when they do not exist yet. */
suspend fun prepareFile(file: AiFile, context: Context) {
    file.process(context)
}
