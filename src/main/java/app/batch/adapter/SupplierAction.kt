/*
 * Zero-argument function object that picks an action by index and casts target to the type that
 * action needs. The actions start a background task, build a drive sync dialog, run a wrapped
 * function, or look up a view in the signature or feedback screen. Indexes 0 and 2 return Unit,
 * while 1, 4 and the fallback return the dialog or view they produce.
 */
package app.batch.adapter

import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import app.drive.dialog.SyncBackupDialog as DriveDialog
import com.inmobi.media.V2_2
import com.moloco.sdk.internal.MolocoLogger
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncBackupActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.SignatureActivity
import pdf.scanner.scannerapp.free.pdfscanner.produce.feedback.TranslationPoorActivity

class SupplierAction(val target: Any, val index: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (index) {
            0 -> {
                val batchEditAiDocumentActivity = target as BatchEditAiDocumentActivity
                batchEditAiDocumentActivity.launchBackgroundTask()
                Unit
            }

            1 -> {
               val activity = target as SyncBackupActivity
               // The new dialog, tied to this activity, is the branch's return value.
               val driveDialog = DriveDialog(activity, SyncBackupActivity.ActivityReference(activity))
               driveDialog
            }

            2 -> {
                // The log line is written before the wrapped function runs, and the function's own
                // result is discarded.
                MolocoLogger.info("AdWebViewRenderer", "Skip button shown callback triggered in MraidAdContainerScreen")
                (target as Function0<*>).invoke()
                Unit
            }

            3 -> {
                V2_2.a(target as V2_2)
            }

            4 -> {
                val signatureActivity = target as SignatureActivity
                // findViewById returns null when the layout has no view with this id, so callers
                // can receive null.
                signatureActivity.findViewById<ImageView>(R.id.tv_signature)
            }

            else -> {
                val translationPoorActivity = target as TranslationPoorActivity
                translationPoorActivity.findViewById<AppCompatEditText>(R.id.form_list)
            }
        }
    }
}
