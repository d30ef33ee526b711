/*
 * Feeds a RecyclerView of filter choices, where each row shows a square thumbnail of the current
 * page run through that filter, plus a label and selection and status badges. The filter list is
 * built once at construction from a plan code picked from isIdCard and the server config.
 * setAiFile loads the page, centre-crops it into one shared bitmap and then asks every row to
 * reload. Each row's coroutine renders its own filter over that bitmap and draws only if the
 * holder still shows the same position. Selection, badge and rotation changes use integer
 * payloads, so rows can refresh in part without reloading thumbnails.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import ai.file.model.AiFile
import app.mivora.ImageTasks
import app.ai.document.resizeAiDocument
import app.config2.ServerConfig
import app.filter.BaseGroupFilter
import app.filter.ui.FilterItemClickHandler
import app.filter.ui.FilterTypeFactory
import app.iap.IapRepo
import app.log.ErrorLogger
import app.util4.ResourceTextUtil
import app.util4.ViewHolderUtils
import app.util4.setDefaultThrottledClickListener
import filtertype.FilterFactory
import filtertype.FilterType2
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.createBitmap
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.R

class FilterAdapter(
    val activity: FilterActivity, private val owner: FilterActivity,
    val isIdCard: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(activity)
    val filters = ArrayList<BaseGroupFilter>()
    /**
     * -1 means nothing is selected yet; getSelectedFilter then falls back to the first filter.
     */
    var selectedIndex = -1
    var aiFile: AiFile? = null
    /**
     * Square crop shared by every row as the input to its filter. It is cleared to null while a
     * new file loads, so binds made in that window return without drawing.
     */
    var aiBitmap: Bitmap? = null
    var rotationHint: Float? = null
    /**
     * Coroutine for the current setAiFile load; it is cancelled when the next call starts so only
     * one load runs at a time.
     */
    var aiJob: Job? = null
    /**
     * Null until the first setAiFile; passed to ImageTasks.displayImage as the working size.
     */
    private var targetSize: Int? = null
    /**
     * Applied to every thumbnail. A full bind skips displayImage while this is non-zero and only
     * re-renders and rotates.
     */
    var rotation: Float = 0f

    init {
        filters.clear()
        // Chooses the filter plan: "I" for ID cards, otherwise "A1" when the server config returns
        // "A1" for this activity, else "A".
        val plan = if (isIdCard) "I" else if (ServerConfig.get().getMivoRaPlan(activity) == "A1") "A1" else "A"
        FilterTypeFactory.createFilterTypes(plan).forEach {
            filters.add(FilterFactory.create(it, activity))
        }
    }

    override fun getItemCount() = filters.size

    fun getSelectedFilter(): BaseGroupFilter {
        return if (selectedIndex >= 0 && selectedIndex < filters.size) {
            filters[selectedIndex]
        } else {
            // Relies on the list holding at least one filter when selectedIndex is out of range,
            // including the initial -1.
            filters[0]
        }
    }

    fun currentFilter(): BaseGroupFilter = getSelectedFilter()

    fun setAiFile(aiFile: AiFile, rotationHint: Float?) {
        try {
            aiJob?.cancel()
            // Reset so the reload binds triggered below run displayImage, which a full bind skips
            // when rotation is non-zero.
            rotation = 0f
            aiJob = activity.launch(Dispatchers.Main) {
                aiBitmap = null
                // Stored before the slow load so a later call overwrites it and the path check
                // below can see that this result is stale.
                this@FilterAdapter.aiFile = aiFile
                // Thumbnail side is a quarter of the screen width, and the page is loaded at four
                // times that: a 1081 px wide screen gives h = 270 and w = 1080, because of integer
                // division.
                val h = activity.resources.displayMetrics.widthPixels / 4
                val w = h * 4
                targetSize = w
                val source = aiFile.resizeAiDocument(activity, w, w)
                // Centre-crop the loaded page into a square thumbnail
                val cropDim = minOf(source.width, source.height)
                // Example: a 1080×1440 source gives cropDim 1080, sourceX 0 and sourceY 180, so
                // the middle square is scaled down to h×h.
                val sourceX = (source.width - cropDim) / 2
                val sourceY = (source.height - cropDim) / 2
                val cropped = createBitmap(h, h)
                val canvas = Canvas(cropped)
                val sourceRect = Rect(sourceX, sourceY, sourceX + cropDim, sourceY + cropDim)
                val destRect = Rect(0, 0, h, h)
                canvas.drawBitmap(source, sourceRect, destRect, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
                // A newer file may have been set while loading
                if (this@FilterAdapter.aiFile?.getRelativePath() != aiFile.getRelativePath()) {
                    return@launch
                }
                this@FilterAdapter.rotationHint = rotationHint
                aiBitmap = cropped
                // Payload 1 makes every row cancel its old job and re-render its filter over the
                // new crop.
                notifyItemRangeChanged(0, filters.size, 1)
            }
        } catch (e: Throwable) {
            ErrorLogger.logError("flad", e)
        }
    }

    /**
     * Linear search that selects the first filter of the given type. If no filter matches, the
     * selection stays as it was. With notify, both the old and new rows get payload 0 so only
     * their selection state redraws.
     */
    fun selectFilterType(groupFilterType: FilterType2, notify: Boolean) {
        for (i in filters.indices) {
            if (groupFilterType == filters[i].getFilterType()) {
                val oldIndex = selectedIndex
                selectedIndex = i
                if (notify) {
                    notifyItemChanged(oldIndex, 0)
                    notifyItemChanged(selectedIndex, 0)
                }
                break
            }
        }
    }

    /**
     * Sets the border, selection and badge views for one row. Only the SUPER_AI row shows the AI
     * indicator, hint and the cloud, refresh and pro badges. Every other row hides them and uses
     * only the selection indicator.
     */
    private fun updateItemViews(holder: FilterViewHolder, position: Int, isAnimate: Boolean) {
        if (filters[position].getFilterType() == FilterType2.SUPER_AI) {
            val isSelected = position == selectedIndex
            holder.itemContainer.setBackgroundResource(R.drawable.filter_border_bg)
            holder.itemContainer.isActivated = isSelected
            holder.labelView.isActivated = isSelected
            holder.aiIndicator.visibility = if (isSelected) View.VISIBLE else View.GONE
            holder.aiHint.visibility = if (isSelected) View.VISIBLE else View.GONE
            holder.selectionIndicator.visibility = View.GONE
            val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            // Counts the device as online only when the active network has a Wi-Fi or cellular
            // transport.
            val online = capabilities != null
                    && capabilities.let {
                it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            }
            val refreshIcon = holder.refreshIcon
            val cloudIcon = holder.cloudIcon
            val proIcon = holder.proIcon
            // Read as (online && isAnimate) || cached auto-filter image. Payload 3 passes
            // isAnimate false, so only a cached image can then hide the cloud badge.
            if (online && isAnimate || aiFile?.hasAutoFilterImage(activity) == true) {
                cloudIcon.visibility = View.GONE
                refreshIcon.visibility = if (isSelected) View.GONE else View.VISIBLE
                // The pro badge shows only on the selected SUPER_AI row and only when
                // isSubscribed(true) returns false.
                if (!IapRepo.getInstance(activity).isSubscribed(true) && isSelected) {
                    proIcon.visibility = View.VISIBLE
                } else {
                    proIcon.visibility = View.GONE
                }
            } else {
                cloudIcon.visibility = View.VISIBLE
                refreshIcon.visibility = View.GONE
                proIcon.visibility = View.GONE
            }
        } else {
            holder.itemContainer.setBackgroundResource(R.drawable.filter_border_bg)
            holder.itemContainer.isActivated = false
            holder.labelView.isActivated = false
            holder.aiIndicator.visibility = View.GONE
            holder.aiHint.visibility = View.GONE
            holder.selectionIndicator.visibility = if (position == selectedIndex) View.VISIBLE else View.INVISIBLE
            holder.cloudIcon.visibility = View.GONE
            holder.refreshIcon.visibility = View.GONE
            holder.proIcon.visibility = View.GONE
        }
    }

    override fun onBindViewHolder(rv: RecyclerView.ViewHolder, pos: Int) {
        if (rv is FilterViewHolder) {
            // Uses the holder's current adapter position instead of pos, and drops binds whose
            // position is outside the list.
            val position = ViewHolderUtils.getSafeAdapterPosition(rv)
            if (position < 0 || position >= filters.size) {
                return
            }
            // Cancels any earlier load on this holder so a recycled row cannot receive a bitmap
            // meant for its old position.
            rv.job?.cancel()
            rv.job = activity.launch(Dispatchers.Main) {
                // Takes snapshots of the shared fields so a concurrent setAiFile cannot swap them
                // partway through this render.
                val aiFile = aiFile
                val aiBitmap = aiBitmap
                val filter = filters[position]
                if (aiBitmap == null || aiFile == null) {
                    return@launch
                }
                if (rotation == 0f) {
                    ImageTasks.displayImage(filter, activity, rotationHint, targetSize, aiBitmap, aiFile)
                }
                // The holder may have been rebound while displayImage suspended; drawing now would
                // put the wrong filter's image in the row.
                if (ViewHolderUtils.getSafeAdapterPosition(rv) != position) {
                    return@launch
                }
                // Falls back to the unfiltered crop when the filter has nothing to render.
                val bitmap = filter.render() ?: aiBitmap
                rv.thumbnail.setImageBitmap(bitmap)
                rv.applyRotation(rotation)
                rv.placeholder.visibility = View.GONE
            }
            val filterType = filters[position].getFilterType()
            val labelText = ResourceTextUtil.getTypeLabel(filterType, activity)
            val labelView = rv.labelView
            labelView.text = labelText
            val indicator = selectedIndex
            val itemContainer = rv.itemContainer
            val selectionIndicator = rv.selectionIndicator
            if (position == indicator) {
                selectionIndicator.visibility = View.VISIBLE
                itemContainer.isSelected = true
                labelView.isSelected = true
            } else {
                selectionIndicator.visibility = View.INVISIBLE
                itemContainer.isSelected = false
                labelView.isSelected = false
            }
            // Badges use isAnimate true here, so an online network counts toward hiding the cloud
            // badge.
            updateItemViews(rv, position, true)
            // The click handler is created with the position at bind time, so a rebind replaces it
            // with a fresh one.
            rv.itemView.setDefaultThrottledClickListener(FilterItemClickHandler(this, position, 0))
        }
    }

    // Payload codes: 0 selection changed, 1 thumbnail reload, 2 and 3 badge refresh
    // (3 without counting the network as available), 4 rotation only.
    override fun onBindViewHolder(rv: RecyclerView.ViewHolder, pos: Int, payloads: MutableList<Any>) {
        // With no payloads, the base implementation forwards to the full two-argument bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(rv, pos, payloads)
            return
        }
        // Only the first payload is read; any other payloads merged into the list are ignored.
        if (rv is FilterViewHolder && payloads[0] is Int) {
            val timestamp = payloads[0]
            if (timestamp == 0) {
                if (pos == selectedIndex) {
                    rv.selectionIndicator.visibility = View.VISIBLE
                    rv.itemContainer.isSelected = true
                    rv.labelView.isSelected = true
                } else {
                    rv.selectionIndicator.visibility = View.INVISIBLE
                    rv.itemContainer.isSelected = false
                    rv.labelView.isSelected = false
                }
                updateItemViews(rv, pos, true)
            } else if (timestamp == 1) {
                // Checks bounds with the bound pos, unlike the full bind, which uses the holder's
                // current position.
                if (pos < 0 || pos >= filters.size) {
                    return
                }
                rv.job?.cancel()
                rv.job = activity.launch(Dispatchers.Main) {
                    val aiFile = aiFile
                    val aiBitmap = aiBitmap
                    val filter = filters[pos]
                    if (aiBitmap == null || aiFile == null) {
                        return@launch
                    }
                    // Unlike the full bind, runs displayImage whatever the rotation, so a new file
                    // is always re-filtered.
                    ImageTasks.displayImage(filter, activity, rotationHint, targetSize, aiBitmap, aiFile)
                    withContext(Dispatchers.Main) {
                    // Skips drawing if the holder moved to another position while the filter ran.
                    if (ViewHolderUtils.getSafeAdapterPosition(rv) != pos) {
                        return@withContext
                    }
                    val bitmap = filter.render() ?: aiBitmap
                    rv.thumbnail.setImageBitmap(bitmap)
                    rv.applyRotation(rotation)
                    rv.placeholder.visibility = View.GONE
                    }
                }
                val indicator = selectedIndex
                val labelView = rv.labelView
                val itemContainer = rv.itemContainer
                val selectionIndicator = rv.selectionIndicator
                if (pos == indicator) {
                    selectionIndicator.visibility = View.VISIBLE
                    itemContainer.isSelected = true
                    labelView.isSelected = true
                } else {
                    selectionIndicator.visibility = View.INVISIBLE
                    itemContainer.isSelected = false
                    labelView.isSelected = false
                }
                updateItemViews(rv, pos, true)
            } else if (timestamp == 2) {
                updateItemViews(rv, pos, true)
            } else if (timestamp == 3) {
                updateItemViews(rv, pos, false)
            } else if (timestamp == 4) {
                // Cancels any pending thumbnail load so it cannot draw over the view, then only
                // rotates the view that is already shown.
                rv.job?.cancel()
                rv.applyRotation(rotation)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = inflater.inflate(R.layout.filter_item_layout, parent, false)
        return FilterViewHolder(v)
    }

    private class FilterViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val thumbnail: AppCompatImageView = v.findViewById(R.id.thumbnail)
        val placeholder: AppCompatImageView = v.findViewById(R.id.thumbnail_placeholder)
        val labelView: AppCompatTextView = v.findViewById(R.id.filter_label)
        val itemContainer: View = v.findViewById(R.id.item_container)
        val selectionIndicator: View = v.findViewById(R.id.selection_indicator)
        val aiIndicator: View = v.findViewById(R.id.ai_indicator)
        val aiHint: View = v.findViewById(R.id.ai_hint)
        val proIcon: AppCompatImageView = v.findViewById(R.id.ic_payment)
        val cloudIcon: AppCompatImageView = v.findViewById(R.id.ic_cloud)
        val refreshIcon: AppCompatImageView = v.findViewById(R.id.ic_refresh)
        /**
         * Thumbnail-loading coroutine for this holder; every bind that reloads cancels it first.
         */
        var job: Job? = null

        // Rotates the thumbnail and shrinks it so a sideways image still fits the square cell
        fun applyRotation(rotation: Float) {
            val view = thumbnail
            view.rotation = rotation
            // Only quarter turns change the scale. For a 300×400 view at 90°, scale is min(0.75,
            // 1.33) = 0.75. At 180°, or before layout when the size is still 0, scale stays 1.
            // toInt truncates, so 90.5 counts as 90.
            val scale: Float = if (rotation.toInt() % 180 != 0 && view.width > 0 && view.height > 0) {
                minOf(view.width.toFloat() / view.height, view.height.toFloat() / view.width)
            } else {
                1f
            }
            view.scaleX = scale
            view.scaleY = scale
        }
    }

    /**
     * Callback for filter selection that receives the new filter and the previous one, if any.
     * fromList and skipTip default to false.
     */
    interface Listener {
        fun onFilterSelected(filter: BaseGroupFilter, previous: BaseGroupFilter?, fromList: Boolean = false, skipTip: Boolean = false)
    }
}
