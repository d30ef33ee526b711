/*
 * Shows a list of NewFeaturesTag entries as rows with the entry's text and icon. Selected entries
 * get a selected title and the accent tint, and the others get the primary tint. The adapter reads
 * from the caller's list `i` and also writes to it, because replaceItems refills that same list
 * object. Each bind attaches a new QueryOrToggleTagAction to the row.
 */
package app.listing

import app.sync2.QueryOrToggleTagAction
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.click.PlaybackCallback
import androidx.core.content.ContextCompat
import pdf.scanner.scannerapp.free.pdfscanner.R
import app.config2.NewFeaturesTag
import app.log.DebugLog
import app.util4.setDefaultThrottledClickListener
import androidx.core.widget.ImageViewCompat

/**
 * host supplies the inflater and resolves the tint colours, and `i` is the live backing list, not
 * a copy.
 */
class FeatureListAdapter(@JvmField val host: FragmentActivity, @JvmField val i: ArrayList<NewFeaturesTag>,
    @JvmField val lis: PlaybackCallback?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @JvmField val inflater: LayoutInflater = LayoutInflater.from(host)
    override fun getItemCount(): Int {
        return i.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun replaceItems(newi: ArrayList<NewFeaturesTag>) {
        val ix = i
        ix.clear()
        ix.addAll(newi)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates FeatureViewHolder instances.
        val vh = holder as FeatureViewHolder
        DebugLog.debugPrint("frcv FeatureListAdapter onBindViewHolder $position")
        val f = i[position]
        vh.title.text = f.feature
        vh.title.isSelected = f.isSelect
        vh.icon.setImageResource(f.icon)
        // The tint is set on every bind, both for selected and unselected rows, because a recycled
        // row keeps the tint of the item it showed before.
        val cxx = if (f.isSelect) R.color.app_accent_color else R.color.colorPrimary
        ImageViewCompat.setImageTintList(
            vh.icon,
            ContextCompat.getColorStateList(host, cxx)
        )
        // The listener is replaced on each bind so that a recycled row's action points at the
        // current holder and item, not the previous ones.
        setDefaultThrottledClickListener(QueryOrToggleTagAction(vh, f, this, 1), vh.itemView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing parent gives the row its XML layout params, and attachToRoot false leaves
        // attaching the row to RecyclerView.
        val view = inflater.inflate(R.layout.item_feature, parent, false)
        val vh = FeatureViewHolder(view)
        // Views are looked up once per holder and cached in the lateinit fields, which must be set
        // before the first bind reads them.
        vh.icon = view.findViewById(R.id.icon)
        vh.title = view.findViewById(R.id.title)
        return vh
    }

    inner class FeatureViewHolder(itemView: View?) :
        RecyclerView.ViewHolder(itemView!!) {
        lateinit var icon: AppCompatImageView
        lateinit var title: AppCompatTextView
    }
}
