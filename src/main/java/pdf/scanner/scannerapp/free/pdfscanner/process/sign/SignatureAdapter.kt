/*
 * Shows saved signature file paths as list rows, with each image loaded through Glide. On each
 * bind, the image and the delete button get click actions that carry this adapter and the row's
 * path. The owner replaces signatures and calls notifyDataSetChanged to refresh the list.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.sign

import adapteractions.DeleteClickAction
import adapterclicks.SelectClickAction
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.util.ArrayList
import kotlin.math.min
import providers.InflaterInitializer
import utils.ViewUtils

class SignatureAdapter(
    val context: Context,
    var signatures: ArrayList<String>,
    val listener: OnSignatureClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val inflater = lazy(
        InflaterInitializer(this, 5)
    )

    /**
     * Implemented by SignatureActivity; both methods receive the path string of the row that was
     * bound.
     */
    interface OnSignatureClickListener {

        fun onSignDeleteClick(signaturePath: String)

        fun onSignatureSelected(signaturePath: String)
    }

    class SignatureViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivSignature: ImageView = view.findViewById<View>(2131362714) as ImageView
        val btnDelete: View = view.findViewById(2131362592)

    }

    /**
     * For example, eight saved paths show only the first five, three paths show three, and an
     * empty list shows no rows.
     */
    override fun getItemCount(): Int {
        // At most five signatures are listed
        return min(
            5,
            signatures.size
        )
    }

    /**
     * The click actions are attached again on every bind, so a recycled row carries its current
     * path rather than the path it was first bound with.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val signatureHolder: SignatureViewHolder = holder as SignatureViewHolder
        val str = signatures[position]
        Glide.with(
            context
        ).load(str).into(signatureHolder.ivSignature)

        ViewUtils.onClick(
            SelectClickAction(2, this, str), signatureHolder.ivSignature
        )
        ViewUtils.onClick(
            DeleteClickAction(1, this, str), signatureHolder.btnDelete
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SignatureViewHolder(
            (inflater.value as LayoutInflater).inflate(
                2131558749, parent, false
            )
        )
    }
}
