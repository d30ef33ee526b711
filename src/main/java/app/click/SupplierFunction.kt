/*
 * Supplies a value chosen by kind, with no argument: disabling camera capture, finding a view in
 * an activity or fragment, starting a batch background task, building an ad wrapper, reporting
 * whether an ad loader is loaded, or delegating to static helpers. Kinds that only run an action
 * return Unit, so callers must know which kinds give a real value.
 */
package app.click

import android.widget.TextView
import app.melbeno.sync.HomeFragment
import com.inmobi.media.gq
import com.inmobi.media.n1_2
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity

class SupplierFunction(val target: Any, val kind: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        var res: com.moloco.sdk.internal.publisher.G_2? = null
        when (kind) {
            0 -> {
                val activity = target as CameraActivity
                activity.cameraHelper.setCaptureEnabled(false)
                return Unit
            }
            1 -> {
                val activity = target as MelbeNoActivity
                // Returns the found TextView, or null when that id is not in the activity's
                // layout.
                return activity.findViewById<TextView>(2131363624)
            }
            2 -> {
                val activity = target as BatchEditAiDocumentActivity
                activity.launchBackgroundTask()
                return Unit
            }
            3 -> {
                val adapter = target as com.moloco.sdk.internal.publisher.nativead.m_2
                val ad = adapter.b.c
                // Kind 3 returns null when adapter.b.c is null; otherwise it returns a G_2 built
                // from it.
                if (ad != null) {
                    res = com.moloco.sdk.internal.publisher.G_2(ad)
                }
                return res
            }
            4 -> {
                val callback = target as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.i_2
                return callback.getAdLoader().isLoaded()
            }
            5 -> return gq.a(target as gq)
            6 -> return n1_2.e(target as n1_2)
            else -> {
                val fragment = target as HomeFragment
                return fragment.findView(R.id.rv_folders)
            }
        }
    }
}
