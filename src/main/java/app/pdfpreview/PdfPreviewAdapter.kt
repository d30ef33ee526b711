/*
 * Shows each page of a scanned document as a full-width RecyclerView row whose height follows the
 * document's page size and orientation. onCreateViewHolder fixes the row height early when the
 * orientation is not AUTO. onBindViewHolder first does the synchronous work: it wires click
 * listeners, moves the page's cached overlay views into the row and sets badge visibility from a
 * server flag. It then launches a block on the main dispatcher that reads the image bounds,
 * resizes the row, loads the page image, draws the selection marker and applies the watermark. The
 * fields checked, watermark, orientation, pageSize and viewsByPageId are public and are read at
 * every bind, so changes to them show up on rows bound afterwards.
 */
package app.pdfpreview

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.a.WatermarkView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.click.ViewActionLambda
import app.config2.ServerConfig
import app.ai.document.showAiDocumentWithRotation as showAiDocument
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ai.file.model.AiDocument
import ai.file.model.AiFile
import overlay.PageOverlayView
import pagesetup.AppConstants
import pagesetup.PageOrientation
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity
import app.util4.ViewHolderUtils
import app.util4.setDefaultThrottledClickListener
import app.thumbnail.ThumbnailEntry

class PdfPreviewAdapter(
    private val activity: PDFPreviewActivity,
    private val items: ArrayList<AiFile>,
    AiDocument: AiDocument,
    internal val context: PDFPreviewActivity
) : RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * Holds one selection flag per page, and every flag starts true. Its size is fixed when the
     * adapter is built, so pages added later have no flag, and the bind code treats them as
     * unselected.
     */
    val checked: Array<Boolean> = Array(items.size) { true }
    /**
     * Passed to every row's watermark view on each bind. A null value is passed through unchanged.
     */
    var watermark: ThumbnailEntry? = null
    /**
     * Copied from the document in init. It is read again at every create and bind, so a new value
     * only affects rows that are created or bound afterwards.
     */
    var orientation: PageOrientation
    var pageSize: AppConstants

    private val inflater = LayoutInflater.from(activity)
    /**
     * Read once at construction. Every row width and height is derived from it.
     */
    private val screenWidth = activity.resources.displayMetrics.widthPixels

    /**
     * Maps a file id to the overlay views for that page. Binding moves these views into the row,
     * so each view sits in only one row at a time.
     */
    var viewsByPageId: HashMap<Long, ArrayList<PageOverlayView>> = HashMap()
    /**
     * Read from server config once, when the adapter is constructed.
     */
    private val showOverlay: Boolean = ServerConfig.getInstance().isPreviewPromptEnabled(activity)

    init {
        orientation = AiDocument.pdfPageOrientationType
        pageSize = AiDocument.pdfPageSizeType
    }

    class PreviewViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        val imageView: AppCompatImageView = itemView.findViewById(R.id.image)
        val watermarkView: WatermarkView = itemView.findViewById(R.id.watermarkImageView)
        val container: RelativeLayout = itemView.findViewById(R.id.overlayContainer)
        val selectedOverlay: View = itemView.findViewById(R.id.selectedOverlay)
        val menuButton: View = itemView.findViewById(R.id.menuButton)
        val checkBadge: View = itemView.findViewById(R.id.checkBadge)
        val cropButton: View = itemView.findViewById(R.id.btnCrop)
        val hiddenBadge: View = itemView.findViewById(R.id.hiddenBadge)
        val selectToggle: View = itemView.findViewById(R.id.selectToggle)
    }

    override fun getItemCount(): Int = items.size

    /**
     * In AUTO mode the inflated height is kept until bind. Example: screenWidth 1080 with a page
     * size of 210 by 297 gives 1080*297/210 = 1527 in portrait and 763 in landscape.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.image_preview_item1, parent, false)
        if (orientation != PageOrientation.AUTO) {
            val lp = view.layoutParams
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            
            val finalHeight = if (orientation == PageOrientation.LANDSCAPE) {
                (screenWidth * 1f * pageSize.width / pageSize.height).toInt()
            } else {
                (screenWidth * 1f * pageSize.height / pageSize.width).toInt()
            }
            lp.height = finalHeight
            view.layoutParams = lp
        }
        return PreviewViewHolder(view)
    }

    override fun onBindViewHolder(holderRaw: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        if (holderRaw !is PreviewViewHolder) return
        val holder = holderRaw

        // Uses the holder's own position instead of the position argument. An out-of-range value
        // returns before any view is touched.
        val safePosition = ViewHolderUtils.getSafeAdapterPosition(holder)
        if (safePosition < 0 || safePosition >= items.size) return

        holder.menuButton.setOnClickListener(RemovePageClickListener(safePosition, this))

        val item = items[safePosition]
        
        setDefaultThrottledClickListener(ViewActionLambda(this, 3), holder.itemView)

        // The container is emptied first so that overlay views left over from a recycled row do
        // not stay in it.
        holder.container.tag = safePosition
        holder.container.removeAllViews()
        
        if (viewsByPageId.containsKey(item.fileId)) {
            viewsByPageId[item.fileId]?.forEach { filterView ->
                (filterView.parent as ViewGroup?)?.removeView(filterView)
                holder.container.addView(filterView)
            }
        }

        val prefs = showOverlay
        // When the flag is on, the check badge and crop button are shown, the hidden badge is
        // hidden and the toggle is selected. When it is off, all of this is reversed.
        holder.checkBadge.visibility = if (prefs) View.VISIBLE else View.GONE
        holder.cropButton.visibility = if (prefs) View.VISIBLE else View.GONE
        holder.hiddenBadge.visibility = if (prefs) View.GONE else View.VISIBLE
        holder.selectToggle.isSelected = prefs

        activity.launch(Dispatchers.Main) {
            val path = item.getDisplayPath(activity)
            // Only the bounds are decoded; they decide the page shape in AUTO mode.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // With inJustDecodeBounds set, no bitmap is allocated. Only outWidth and outHeight are
            // filled in.
            BitmapFactory.decodeFile(path, options)
            
            val finalHeight = when (orientation) {
                PageOrientation.AUTO -> {
                    // A square image counts as portrait. Example: a 3000x4000 photo gives the
                    // portrait height of 1080*297/210.
                    if (options.outHeight >= options.outWidth) {
                        (screenWidth * 1f * pageSize.height / pageSize.width).toInt()
                    } else {
                        (screenWidth * 1f * pageSize.width / pageSize.height).toInt()
                    }
                }
                PageOrientation.LANDSCAPE -> (screenWidth * 1f * pageSize.width / pageSize.height).toInt()
                else -> (screenWidth * 1f * pageSize.height / pageSize.width).toInt()
            }
            
            val lp = holder.itemView.layoutParams
            lp.width = screenWidth
            lp.height = finalHeight
            holder.itemView.layoutParams = lp

            showAiDocument(holder.imageView, activity, item)
            
            // Guards against positions beyond the fixed-size checked array.
            val isSelected = safePosition < checked.size && checked[safePosition]
            val overlay = holder.selectedOverlay
            
            if (isSelected) {
                overlay.visibility = View.VISIBLE
                // The marker width is 35% of the smaller of the row height and the screen width.
                // Example: min(1527, 1080) = 1080 gives a width of 378 and margins of 37.
                val margin = (minOf(finalHeight, screenWidth) * 0.35f).toInt()
                val params = overlay.layoutParams
                params.width = margin
                // Margins change only under ConstraintLayout params. Otherwise only the width is
                // updated.
                if (params is ConstraintLayout.LayoutParams) {
                    params.setMargins(margin / 10, margin / 10, margin / 10, margin / 10)
                }
                overlay.layoutParams = params
            } else {
                overlay.visibility = View.GONE
            }
            
            holder.watermarkView.watermarkData = watermark
        }
    }
}
