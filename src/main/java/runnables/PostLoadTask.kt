package runnables

import app.log.ErrorLogger
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.SignatureActivity

/** Runs once the page view is laid out: loads the page image at the view's size. */
class PostLoadTask(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        val self = target as SignatureActivity
        // No load starts for a finishing or destroyed activity. The catch also covers a null file.
        if (!self.isFinishing && !self.isDestroyed) {
            try {
                val file = self.aiFile!!
                Glide.with(self).load(file.getDisplayPath(self))
                    .signature(ObjectKey(file.lastEditTime))
                    .override(self.ivDocument.width, self.ivDocument.height)
                    .into(self.ivDocument)
            } catch (t: Throwable) {
                ErrorLogger.logError("sasb", t)
            }
        }
    }
}
