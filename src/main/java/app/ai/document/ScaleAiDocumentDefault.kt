package app.ai.document

import ai.file.model.AiFile
import android.content.Context
import android.graphics.Bitmap
import app.bitmap.BitmapUtil
import app.bitmap.ThumbnailTransform

/** The page as it is displayed (sign, filter, crop or raw image) at [scaleWidth], by default the screen's width. */
suspend fun AiFile.scaleAiDocumentDefault(context: Context, scaleWidth: Int? = null): Bitmap =
    BitmapUtil.getBitmapFromFilePath(
        getDisplayPath(context), context,
        scaleWidth ?: context.resources.displayMetrics.widthPixels, null,
        ThumbnailTransform(lastEditTime)
    )

@JvmName("scaleAiDocumentDefaultOf")
suspend fun scaleAiDocumentDefault(file: AiFile, context: Context, scaleWidth: Int?): Bitmap =
    file.scaleAiDocumentDefault(context, scaleWidth)
