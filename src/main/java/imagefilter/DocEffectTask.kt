/*
 * Runnable that runs the native document effect on a bitmap and hands the result back through a
 * shared Ref to a thread waiting on the latch.
 */
package imagefilter

import android.graphics.Bitmap
import app.image.padToEven
import app.image.toArgb8888
import kotlin.jvm.internal.Ref
import pdf.scanner.scannerapp.free.pdfscanner.cvlib.DocFilter
import java.util.concurrent.CountDownLatch

public class DocEffectTask(
    source: Bitmap,
    result: Ref.ObjectRef<Bitmap?>,
    latch: CountDownLatch
) : Runnable {
    private val source: Bitmap
    private val result: Ref.ObjectRef<Bitmap?>
    private val latch: CountDownLatch

    init {
        this.source = source
        this.result = result
        this.latch = latch
    }

    override fun run() {
        try {
            val padded = padToEven(source.toArgb8888())
            // The three DocFilter calls pass nothing between them, so they must run in this order:
            // init with the bitmap, process, then fetch.
            DocFilter.nativeInitRenderPipeline(padded)
            DocFilter.nativeDocEffectProcess()
            val processed = DocFilter.nativeGetDocProcessResult()
            result.element = processed
        } finally {
            latch.countDown()
        }
    }
}
