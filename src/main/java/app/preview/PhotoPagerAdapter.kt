/*
 * Adapter for the full-screen photo pager. It loads each photo's file as a bitmap capped at the
 * display size and fitted to centre, through PhotoImageTarget. Binding uses the holder's position
 * from ViewHolderUtils and skips the load when that position is outside the list.
 */
package app.preview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ads2.BaseStatusBarActivity
import app.util4.ViewHolderUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import media.PhotoItem
import pdf.scanner.scannerapp.free.pdfscanner.R
import java.io.File

class PhotoPagerAdapter(
    private val context: BaseStatusBarActivity,
    private val photos: ArrayList<PhotoItem>
) : RecyclerView.Adapter<PhotoPagerAdapter.PhotoViewHolder>() {
    /**
     * Created once from the activity and reused for every item inflation.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val view = inflater.inflate(R.layout.item_selected_photo, parent, false)
        return PhotoViewHolder(view)
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, i: Int) {
        // 位置无效时不加载图片
        val pos = ViewHolderUtils.getSafeAdapterPosition(holder)
        if (pos < 0 || pos >= photos.size) return
        val photo = photos[pos]

            // The override caps decoding at the screen's pixel size. The signature is the file's
            // modification time, so entries are reused across activity instances until the file at
            // the path is rewritten (a retake writes the same raw.jpg).
            Glide.with(context)
                .asBitmap()
                .load(photo.path)
                .apply(
                    RequestOptions().override(
                        context.resources.displayMetrics.widthPixels,
                        context.resources.displayMetrics.heightPixels
                    )
                )
                .fitCenter()
                .signature(ObjectKey(File(photo.path).lastModified()))
                .into(PhotoImageTarget(holder, pos, this, holder.thumbnail))

    }

    override fun getItemCount(): Int {
        return photos.size
    }

    class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the page image. It is both the view given to PhotoImageTarget's base class and the
         * view that setResource fills a second time.
         */
        val thumbnail: ImageView

        init {
            thumbnail =
                itemView.findViewById(R.id.imgPhoto)
        }
    }
}
