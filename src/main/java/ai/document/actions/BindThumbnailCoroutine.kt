/*
 * Loads a scaled bitmap of the file and puts it into the holder's image view.
 */
package ai.document.actions

import ai.file.model.AiFile
import app.ai.document.scaleAiDocumentDefault

suspend fun bindThumbnail(
    holder: AiFileListAdapter.ThumbnailHolder,
    file: AiFile,
    adapter: AiFileListAdapter
) {
    val thumbnail = holder.thumbnail
    // The width asked for is twice the screen width, so 1080 px becomes 2160.
    val targetWidth = adapter.screenWidth * 2
    val bitmap = file.scaleAiDocumentDefault(adapter.activity, scaleWidth = targetWidth)
    thumbnail.setImageBitmap(bitmap)
}
