/*
 * Shows the watermark preview pages, one row per AiFile. It also holds the watermark settings,
 * which start from AppSettings. The finish and share coroutines read those settings from this
 * adapter. Each bind clears the row's image and launches a WatermarkPicBindJob on the main
 * dispatcher in the activity's scope. The holder keeps that job, so a later bind cancels the
 * previous one before starting the next.
 */
package app.tasks

import ai.file.model.AiFile
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.data.AppSettings
import filtertype.FilterType2
import app.log.ErrorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.WatermarkActivity
import app.thumbnail.ThumbnailEntry

class WatermarkPageAdapter(val activity: WatermarkActivity, val files: ArrayList<AiFile>, ) : RecyclerView.Adapter<WatermarkPageAdapter.PageViewHolder>() {
    private val inflater: LayoutInflater
    val screenHeight: Int
    /**
     * Screen size in pixels, read once at construction.
     */
    val screenWidth: Int

    @JvmField
    var watermarkData: ThumbnailEntry? = null
    @JvmField
    var helper: FilterType2? = null

    class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val pageImage: ImageView = itemView.findViewById(R.id.dim_removal_view)
        /**
         * The load started by the latest bind of this holder.
         */
        var loadJob: Job? = null
    }

    init {
        inflater = LayoutInflater.from(activity)
        screenWidth = activity.resources.displayMetrics.widthPixels
        screenHeight = activity.resources.displayMetrics.heightPixels

        watermarkData = AppSettings.getInstance(activity).getWdData()
    }

    override fun getItemCount(): Int = files.size

    /**
     * True only when the settings exist and have non-empty text; a null text counts as none.
     */
    fun hasWatermarkText(): Boolean {
        val data = watermarkData
        if (data != null) {
            val value = data.text
            if (value != null && value.length > 0) return true
        }
        return false
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        try {
            // Clearing the image first stops a recycled row from showing its previous page while
            // the new one loads.
            holder.pageImage.setImageDrawable(null)
            val file = files[position]
            // Cancels the previous load for this holder before the one for the new position
            // starts.
            holder.loadJob?.cancel()
            holder.loadJob = activity.launch(Dispatchers.Main) { WatermarkPicBindJob(this@WatermarkPageAdapter, file, holder)() }
            return
        } catch (e: Throwable) {
            // Failures are logged under "wprobvh" and the bind is skipped.
            ErrorLogger.logError("wprobvh", e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder =
        PageViewHolder(inflater.inflate(R.layout.item_watermark, parent, false))
}
