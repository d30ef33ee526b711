/*
 * Shows a list of albums in a RecyclerView, one row per album with its cover, name and photo
 * count, and sends a tapped row's Album to the OnAlbumSelectedListener given at construction. The
 * adapter keeps the caller's list itself rather than a copy, so the caller can change that list
 * and then notify the adapter.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.album

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import media.Album
import pdf.scanner.scannerapp.free.pdfscanner.R

class AlbumListAdapter(
    context: Context,
    albumList: ArrayList<Album?>,
    listener: OnAlbumSelectedListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val context: Context
    val albumList: ArrayList<Album?>
    val listener: OnAlbumSelectedListener
    val inflater: LayoutInflater

    init {
        this.context = context
        this.albumList = albumList
        this.listener = listener
        this.inflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_photo_select_album, parent, false)
        return AlbumViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as AlbumViewHolder
        // Each entry at a bound position must be non-null, because the !! assertion throws on a
        // null entry.
        val album = albumList.get(position)!!
        // Glide center-crops the cover first and then rounds its corners with a 15 px radius, so
        // the corners are cut from the already cropped square.
        com.bumptech.glide.Glide.with(context)
            .load(album.coverPath)
            .transform(CenterCrop(), RoundedCorners(15))
            .into(vh.coverImage)
        vh.titleText.setText(album.name)
        vh.countText.setText(album.count.toString())
        vh.itemView.setOnClickListener(View.OnClickListener { listener.onAlbumChanged(album) })
    }

    override fun getItemCount(): Int {
        return albumList.size
    }

    interface OnAlbumSelectedListener {
        fun onAlbumChanged(album: Album)
    }

    class AlbumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverImage: ImageView
        val titleText: TextView
        val countText: TextView

        init {
            coverImage = itemView.findViewById(R.id.thumbnail_image_view)
            titleText = itemView.findViewById(R.id.album_name_text_view)
            countText = itemView.findViewById(R.id.photo_count_text_view)
        }
    }
}
