package app.ai.document

import ai.file.model.AiFile
import android.content.Context

/**
 * Turns a page a quarter: clockwise when [resetEditor] is true (the callers pass the direction
 * there), counter-clockwise otherwise. This is [AiFile.forward]: the crop points, the processing
 * degree and every image variant's EXIF orientation turn, the edit time is renewed, and unless
 * [rotateOnly] (its fastMode) the page is saved.
 */
fun rotateAiDocumentExif(aiFile: AiFile, context: Context, resetEditor: Boolean, rotateOnly: Boolean) =
    aiFile.forward(context, resetEditor, rotateOnly)
