/*
 * Shows a fixed number of grid cells whose look depends only on whether their position is in
 * selectedPositions. Every bind hides the thumbnail and decorative views, and selected positions
 * get a numbered marker.
 */
package app.album

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import pdf.scanner.scannerapp.free.pdfscanner.R

class PhotoGridAdapter(
    activity: FragmentActivity,
    private val itemCount: Int,
) : RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(activity)
    /**
     * Zero-based positions drawn as selected; a change shows only once the RecyclerView rebinds
     * those rows.
     */
    var selectedPositions: ArrayList<Int> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        // Passing false leaves attaching to the RecyclerView while still using the parent's layout
        // params.
        val view = inflater.inflate(R.layout.pl_v2shr_t_en_xx_rj7, parent, false)
        return PhotoViewHolder(view)
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        // Recycled holders are reset on each bind, so these five views stay hidden whatever the
        // previous row showed.
        holder.photoThumb.visibility = View.INVISIBLE
        holder.cameraOverlay.visibility = View.INVISIBLE
        holder.shadowOverlay.visibility = View.INVISIBLE
        holder.cardBackground.visibility = View.INVISIBLE
        holder.rightMarkerBottom.visibility = View.INVISIBLE
        val isSelected = selectedPositions.contains(position)
        if (isSelected) {
            holder.rightMarker.visibility = View.VISIBLE
            holder.overlayLayer.visibility = View.VISIBLE
            // The label is the grid position plus one, not the selection order: position 4 shows
            // "5".
            holder.overlayLayer.text = (position + 1).toString()
        } else {
            holder.rightMarker.visibility = View.INVISIBLE
            holder.overlayLayer.visibility = View.INVISIBLE
        }
    }

    override fun getItemCount(): Int = itemCount

    /**
     * Views are looked up once per holder; a missing id fails when the holder is built, since the
     * properties are non-null.
     */
    class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photoThumb: ImageView = itemView.findViewById(R.id.iv_thumbnail)
        val cameraOverlay: ImageView = itemView.findViewById(R.id.iv_camera)
        val rightMarker: ViewGroup = itemView.findViewById(R.id.rl_right)
        val overlayLayer: TextView = itemView.findViewById(R.id.tv_opt)
        val shadowOverlay: View = itemView.findViewById(R.id.view_shadow)
        val cardBackground: View = itemView.findViewById(R.id.v_bg)
        val rightMarkerBottom: View = itemView.findViewById(R.id.view_bg2)
    }
}
