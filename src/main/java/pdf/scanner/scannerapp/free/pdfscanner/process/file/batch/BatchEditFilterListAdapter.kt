/*
 * A RecyclerView adapter that lists the available filters for batch editing, with each row showing
 * the current document's crop rendered through that filter. The constructor builds the filter list
 * from the server plan and starts an asynchronous thumbnail load; when it finishes, every row is
 * rebound. Binding either launches a per-row render job or falls back to showing the document
 * itself, then applies the label and selection styling through updateItemState. selectedPosition
 * and cropBitmap are shared by every row, and a click moves the selection, refreshes the old and
 * new rows and reports both filters to the listener.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.file.batch

import app.ai.document.resizeAiDocument
import app.ai.document.showAiDocumentWithRotation as showAiDocument
import app.mivora.ImageTasks
import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ui2.BaseActivity
import app.config2.ServerConfig
import ai.file.model.AiFile
import app.filter.BaseGroupFilter
import app.filter.ui.FilterTypeFactory
import filtertype.FilterFactory
import filtertype.FilterType2
import app.iap.IapRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.R
import app.util4.ResourceTextUtil
import app.util4.ViewHolderUtils

class BatchEditFilterListAdapter(
    private val activity: BaseActivity,
    private val aiFile: AiFile?,
    val listener: SelectionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface SelectionListener {
        fun onSelectionChanged(oldFilter: BaseGroupFilter?, newFilter: BaseGroupFilter?)
    }

    private val inflater = LayoutInflater.from(activity)
    val items = ArrayList<BaseGroupFilter>()
    /**
     * A value of -1 means nothing is selected; the click handler only notifies the old row when it
     * is zero or more.
     */
    var selectedPosition: Int = -1
    private var cropBitmap: Bitmap? = null
    /**
     * Holds only the latest thumbnail load, so a new call to refreshCropBitmap cancels one still
     * in progress.
     */
    private var refreshJob: Job? = null

    init {
        // A plan value of "A1" picks that filter set; any other value, including null, falls back
        // to "A".
        val plan = ServerConfig.get().getMivoRaPlan(activity)
        val filterTypes = FilterTypeFactory.createFilterTypes(
            if (plan == "A1") "A1"
            else "A"
        )
        for (type in filterTypes) {
            items.add(FilterFactory.create(type, activity))
        }
        refreshCropBitmap()
    }

    override fun getItemCount(): Int = items.size

    /**
     * Does nothing without a file; otherwise it replaces any pending load and stores the result in
     * cropBitmap.
     */
    fun refreshCropBitmap() {
        val file = aiFile ?: return

        refreshJob?.cancel()
        refreshJob = activity.launch(Dispatchers.Main) {
            // Converts 88 dp to pixels with rounding; at density 2.625 that is 88 × 2.625 + 0.5 =
            // 231.5, truncated to 231.
            val size = (44 * 2 * activity.resources.displayMetrics.density + 0.5).toInt()
            cropBitmap = resizeAiDocument(file, activity, size, size)
            // A full rebind is needed because every row reads the same cropBitmap when it is
            // bound.
            notifyDataSetChanged()
        }
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Cancelled on each rebind so that a recycled view never receives a bitmap rendered for an
         * earlier item.
         */
        var renderJob: Job? = null
        val thumbnail: AppCompatImageView = view.findViewById(R.id.guideView)
        val badge: AppCompatImageView = view.findViewById(R.id.leadBadge)
        val title: AppCompatTextView = view.findViewById(R.id.subtitle)
        val selectionFrame: View = view.findViewById(R.id.bgCover)
        val indicator: View = view.findViewById(R.id.leftLine)
        val topLabel: View = view.findViewById(R.id.ctaButton)
        val bottomLabel: View = view.findViewById(R.id.bulletContainer)
        val offlineIcon: AppCompatImageView = view.findViewById(R.id.imgKeyPdf)
        val warningIcon: AppCompatImageView = view.findViewById(R.id.premiumBadge)
        val cloudIcon: AppCompatImageView = view.findViewById(R.id.bulletIcon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(
            R.layout.recycle_batch_edit_filter_type_list, parent, false
        )
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ItemViewHolder) return

        // Reads the holder's own adapter position rather than the position argument, and skips
        // binding when it is out of range.
        val pos = ViewHolderUtils.getSafeAdapterPosition(holder)
        if (pos < 0 || pos >= items.size) return

        val item = items[pos]
        val bitmap = cropBitmap

        // Clears the previous image and shows the badge until a render or the fallback replaces
        // them.
        holder.renderJob?.cancel()
        holder.renderJob = null
        holder.thumbnail.setImageDrawable(null)
        holder.badge.visibility = View.VISIBLE

        val context = activity
        val file = aiFile

        // The filter preview is only rendered when the crop is not a single flat color
        var applied = false
        // If getPixel throws, applied stays false and the fallback below still runs.
        if (bitmap != null) {
            try {
                val basePixel = bitmap.getPixel(0, 0)
                // Samples a 101 × 101 grid that includes both edges; for a width of 176, i = 50
                // gives x = 175 × 50 / 100 = 87. The first pixel that differs from the top-left
                // one starts the render and ends the scan.
                outer@ for (i in 0..100) {
                    for (j in 0..100) {
                        val x = (bitmap.width - 1) * i / 100
                        val y = (bitmap.height - 1) * j / 100
                        val pixel = bitmap.getPixel(x, y)
                        if (pixel != basePixel) {
                            if (item != null && file != null) {
                                holder.renderJob = context.launch(Dispatchers.Main) {
                                    ImageTasks.displayImage(
                                        item,
                                        context,
                                        null,
                                        null,
                                        bitmap,
                                        file
                                    )
                                    // If the filter renders nothing, the unfiltered crop is shown
                                    // instead.
                                    val result = item.render() ?: bitmap
                                    holder.thumbnail.setImageBitmap(result)
                                    holder.badge.visibility = View.GONE
                                }
                                // This is set as soon as the job is launched, not when it
                                // completes, so the fallback is skipped even if the job is later
                                // cancelled.
                                applied = true
                            }
                            break@outer
                        }
                    }
                }
            } catch (_: Exception) {
            }
        }

        // Used for a uniform crop or when no render was started; with no bitmap, the thumbnail
        // stays empty and the badge stays visible.
        if (!applied && bitmap != null && file != null) {
            holder.badge.visibility = View.GONE
            showAiDocument(holder.thumbnail, context, file)
        }

        val bindPos = ViewHolderUtils.getSafeAdapterPosition(holder)
        if (bindPos < 0 || bindPos >= items.size) return

        val boundItem = items[bindPos]
        // Labels use the filter's type rather than the item itself, so items with the same type
        // share a label.
        val label = ResourceTextUtil.getTypeLabel(boundItem?.getFilterType(), context)
        holder.title.text = label

        val isSelected = bindPos == selectedPosition
        holder.selectionFrame.isSelected = isSelected
        holder.title.isSelected = isSelected

        holder.indicator.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE

        // Passing true enables the connectivity-dependent icons for the SUPER_AI row.
        updateItemState(holder, bindPos, true)

        // bindPos is captured at bind time, so the listener acts on the position this row had when
        // it was last bound.
        holder.itemView.setOnClickListener {
            if (bindPos == selectedPosition) return@setOnClickListener
            val oldPosition = selectedPosition
            selectedPosition = bindPos
            if (oldPosition >= 0) notifyItemChanged(oldPosition)
            notifyItemChanged(bindPos)
            // getOrNull turns an initial selection of -1 into a null old filter.
            listener.onSelectionChanged(items.getOrNull(oldPosition), items.getOrNull(bindPos))
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        @Suppress("DEPRECATION")
        super.onBindViewHolder(holder, position, payloads)

        if (payloads.isEmpty()) {
            @Suppress("DEPRECATION")
            super.onBindViewHolder(holder, position, payloads)
            return
        }

        if (holder is ItemViewHolder) {
            val payload = payloads[0]
            if (payload is Int) {
                // Only the first payload is read; 2 passes true to updateItemState, 3 passes
                // false, and any other value changes nothing here.
                when (payload) {
                    2 -> updateItemState(holder, position, isSelected = true)
                    3 -> updateItemState(holder, position, isSelected = false)
                }
            }
        }
    }

    /**
     * The isSelected argument only controls whether the network-dependent icons are shown; which
     * row is highlighted always comes from selectedPosition.
     */
    fun updateItemState(holder: ItemViewHolder, position: Int, isSelected: Boolean) {
        val item = items[position]
        if (item?.getFilterType() == FilterType2.SUPER_AI) {
            val isCurrentSelected = position == selectedPosition

            holder.selectionFrame.setBackgroundResource(R.drawable.bg_feature_item_selected)
            holder.selectionFrame.isActivated = isCurrentSelected
            holder.title.isActivated = isCurrentSelected

            val labelVisibility = if (isCurrentSelected) View.VISIBLE else View.GONE
            holder.topLabel.visibility = labelVisibility
            holder.bottomLabel.visibility = labelVisibility

            holder.indicator.visibility = View.GONE

            val cm =
                activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = cm.activeNetwork
            val capabilities = cm.getNetworkCapabilities(network)
            // Only Wi-Fi or cellular count as connected, so any other transport shows the offline
            // icon.
            val isConnected = capabilities != null &&
                (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))

            if (isConnected && isSelected) {
                holder.offlineIcon.visibility = View.GONE
                // On a connected network, the cloud icon marks the SUPER_AI row while it is not
                // selected. After selection, the cloud icon is hidden, and a warning appears if
                // there is no subscription.
                holder.cloudIcon.visibility =
                    if (isCurrentSelected) View.GONE else View.VISIBLE
                if (!IapRepo.get(activity).isSubscribed(true) && isCurrentSelected) {
                    holder.warningIcon.visibility = View.VISIBLE
                } else {
                    holder.warningIcon.visibility = View.GONE
                }
            } else {
                holder.offlineIcon.visibility = View.VISIBLE
                holder.cloudIcon.visibility = View.GONE
                holder.warningIcon.visibility = View.GONE
            }
            return
        }

        // Every other row resets all state flags and icons, because holders are recycled between
        // SUPER_AI and ordinary filters.
        holder.selectionFrame.setBackgroundResource(R.drawable.bg_feature_item_selected)
        holder.selectionFrame.isActivated = false
        holder.title.isActivated = false

        holder.topLabel.visibility = View.GONE
        holder.bottomLabel.visibility = View.GONE

        holder.indicator.visibility = if (position == selectedPosition) View.VISIBLE else View.INVISIBLE

        holder.offlineIcon.visibility = View.GONE
        holder.cloudIcon.visibility = View.GONE
        holder.warningIcon.visibility = View.GONE
    }
}
