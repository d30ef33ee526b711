/*
 * Loads a page's image scaled to the screen size and puts it in the holder's crop view, adding
 * saved crop points when the adapter is dirty.
 */
package app.crop.detect

import app.ai.document.scaleAiDocument
import app.editdata.CropData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.log.ErrorLogger
import ai.file.model.AiFile

class CropPageBinder(private val source: AiFile,
                     private val adapter: CropPageAdapter,
                     private val pageHolder: CropPageAdapter.PageViewHolder)  {

    suspend fun bind() {

        try{

            val activity = adapter.activity
            val width = activity.resources.displayMetrics.widthPixels
            val height = activity.resources.displayMetrics.heightPixels

            // Scaling runs in the caller's coroutine; only the view updates are posted to the main
            // thread.
            val bmp = source.scaleAiDocument(activity, width, height)

            activity.launch(Dispatchers.Main) {
                // A holder rebound to another page meanwhile keeps that page's preview and points.
                if (adapter.viewsById[source.createTime] !== pageHolder.cropView) return@launch

                pageHolder.cropView.setImageBitmap(bmp)

                if (adapter.dirty) {
                    val points = CropData.CropDataUtils.getCropPoints(source)
                    pageHolder.cropView.cropPointsOnPercent = points
                }
            }
        }catch (e:kotlin.Throwable){
            // Only failures before the launch reach this catch; the launched block is not covered
            // by it.
            ErrorLogger.logError("cpao", e)
        }
    }
}
