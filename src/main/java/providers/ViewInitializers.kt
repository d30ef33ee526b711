package providers

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.SignatureActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.SignatureAdapter

/** The "add a new signature" image of the signature screen. */
class ImageViewInitializer(val activity: SignatureActivity, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = activity.findViewById<ImageView>(R.id.iv_add_signature)
}

/** The layer of the signature screen that holds the placed signatures. */
class ContainerInitializer(val activity: SignatureActivity, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = activity.findViewById<RelativeLayout>(R.id.rl_signature_container)
}

/** The inflater of the signature list. */
class InflaterInitializer(val adapter: SignatureAdapter, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = LayoutInflater.from(adapter.context)
}
