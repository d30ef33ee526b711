/*
 * Runnable whose reading of obj0 to obj2 depends on type; for type 0 it fills the Ref and releases
 * a caller blocked on the latch.
 */
package imagefilter

import android.graphics.Bitmap
import app.log.ErrorLogger
import com.inmobi.media.Ej
import com.inmobi.media.ub_2
import kotlin.jvm.internal.Ref
import pdf.scanner.scannerapp.free.pdfscanner.cvlib.DocFilter
import java.util.concurrent.CountDownLatch

// Type 0 runs the native image effect; any other type forwards its arguments to ub_2.a.
public class EffectTask : Runnable {

    private val type: Int
    private val obj0: Any?
    private val obj1: Any?
    private val obj2: Any?

    public constructor(obj0: Any?, obj1: Any?, obj2: Any?, type: Int) {
        this.type = type
        this.obj0 = obj0
        this.obj1 = obj1
        this.obj2 = obj2
    }

    override fun run() {
        if (this.type == 0) {
            // Type 0 expects obj0 Bitmap, obj1 Ref and obj2 CountDownLatch, and a wrong type
            // throws ClassCastException. Unlike DocEffectTask, the bitmap is used as given, so
            // callers convert and pad it first, as SuperAutoFilter does.
            val bmap = obj0 as Bitmap
            val result: Ref.ObjectRef<Bitmap?> = obj1 as Ref.ObjectRef<Bitmap?>
            try {
                DocFilter.nativeInitRenderPipeline(bmap)
                DocFilter.nativeImageEffectProcess()
                // An Exception here is logged and leaves result.element unset; countDown follows
                // the catch, so the waiter is still released.
                val resObj = DocFilter.nativeGetImageProcessResult()
                result.element = resObj
            } catch (t: Exception) { ErrorLogger.logError("fagucjgg", t) }
            (obj2 as CountDownLatch).countDown()
        } else {
            // Other types read obj1 as ub_2 and obj2 as String before all three are passed on.
            val target = obj1 as ub_2
            val text = obj2 as String
            ub_2.a(obj0 as Ej, target, text)
        }
    }
}
