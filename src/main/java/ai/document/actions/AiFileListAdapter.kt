/*
 * Shows a list of file thumbnails in a RecyclerView. Each holder loads its image in a coroutine
 * launched through the activity on the main dispatcher, and the holder keeps that job so it can be
 * cancelled when the holder is rebound. Margins come from fixed horizontal and vertical padding,
 * plus an extra bottom gap (previewBounds) that is used only when the list has more than one item.
 * setPreviewBounds changes that gap and triggers a payload rebind, which reapplies only the
 * margins and leaves images and running loads alone.
 */
package ai.document.actions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import ai.file.model.AiFile
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiFileListActivity

class AiFileListAdapter(
    val activity: AiFileListActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val layoutInflater = LayoutInflater.from(activity)
    val screenWidth = activity.resources.displayMetrics.widthPixels
    private val paddingH = activity.resources.getDimensionPixelSize(R.dimen.padding_16)
    val paddingV = activity.resources.getDimensionPixelSize(R.dimen.padding_8)
    /**
     * A null list gives zero items; a plain assignment has no setter, so the caller must notify
     * the adapter itself.
     */
    var files: ArrayList<AiFile>? = null

    class ThumbnailHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.thumbnail)
        /**
         * The thumbnail load started by the latest full bind, or null when nothing is loading.
         */
        var loadJob: Job? = null
    }

    override fun getItemCount() = files?.size ?: 0
    private var previewBounds = 0

    fun setPreviewBounds(bottom: Int) {
        // Negative input is clamped, so -20 becomes 0; an unchanged value returns early, so no
        // rebind happens.
        val value = max(0, bottom)
        if (previewBounds == value) return
        previewBounds = value
        // Only the margins change, so rebind with a payload
        notifyItemRangeChanged(0, itemCount, "preview_bounds")
    }

    fun applyMargins(thumbnail: ImageView, hasBottomGap: Boolean) {

        // With previewBounds at 120 and paddingV at 16 px, the bottom margin becomes 136; for a
        // single item it stays 16.
        val bottom = if (hasBottomGap) previewBounds else 0
        val tv = paddingV
        val layoutParams = thumbnail.layoutParams as ViewGroup.MarginLayoutParams

        layoutParams.setMargins(paddingH, tv, paddingH, tv + bottom)
        thumbnail.layoutParams = layoutParams
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ThumbnailHolder
        val hasBottomGap = itemCount > 1
        val thumbnail = holder.thumbnail
        applyMargins(thumbnail, hasBottomGap)
        // Cancel the previous load before clearing the image, so a recycled holder cannot receive
        // a late bitmap for its old file.
        holder.loadJob?.cancel()
        holder.loadJob = null
        thumbnail.setImageDrawable(null)

        // With no list, the holder stays blank and no load is started.
        val fileObj = files?.get(position)
        if (fileObj == null) return

        holder.loadJob = activity.launch(Dispatchers.Main) {
            bindThumbnail(holder, fileObj, this@AiFileListAdapter)
        }
    }


    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        holder as ThumbnailHolder

        // This path only reapplies margins, keeping the current image and any running load.
        if (payloads.contains("preview_bounds")) {
            val hasBottomGap = itemCount > 1
            applyMargins(holder.thumbnail, hasBottomGap)
            return
        }

        // With any other payload, the default implementation calls the two-argument
        // onBindViewHolder, which does a full rebind.
        super.onBindViewHolder(holder, position, payloads)


    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val itemView = layoutInflater.inflate(R.layout.item_page_pro, parent, false)

        return ThumbnailHolder(itemView)
    }
}
