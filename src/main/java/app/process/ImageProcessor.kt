package app.process

import ai.file.model.AiFile
import ui.listener.FileSelectionListener

/**
 * Renders the pages of a map whose value is false (not processed yet), reporting progress to the
 * listener, and returns the processed count added to [processedCount].
 */
interface ImageProcessor {
    suspend fun processIfNotExist(
        filesMap: HashMap<AiFile, Boolean>,
        listener: FileSelectionListener?,
        processedCount: Int
    ): Int
}
