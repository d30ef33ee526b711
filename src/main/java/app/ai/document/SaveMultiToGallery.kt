/*
 * Saves every file in every group to the pictures folder one at a time, posting a start callback,
 * a progress callback before each file and a dismiss callback on the main thread.
 */
package app.ai.document

import ai.file.model.AiDocument
import ai.file.model.AiFile
import app.ui2.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ui.listener.FileSelectionListener

/**
 * The returned Job only carries the dismiss callback, because each save suspends this call and all
 * saving is done before it returns; HashMap order decides which group goes first.
 */
suspend fun BaseActivity.saveMultiToGallery(
    groups: HashMap<AiDocument, List<AiFile>>,
    callback: FileSelectionListener?,
    startIndex: Int
): Job {
    val pageIndex = startIndex
    var count = 0
    val activity = this@saveMultiToGallery
    launch(Dispatchers.Main) {
        callback?.onItemClicked(pageIndex)
    }
    groups.forEach { (key, list) ->
        list.forEach { item ->
            count++
            val current = count
            activity.launch(Dispatchers.Main) {
                // current is captured when this coroutine is launched, so it holds only the
                // items counted so far.
                callback?.onItemMoved(current, pageIndex)
            }
            // Suspends until this file is written, so saves never overlap.
            saveToGallery(item, key, activity)
        }
    }

    return launch(Dispatchers.Main) {
        callback?.onDismiss()
    }
}
