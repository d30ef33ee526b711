package imagefilter

import android.graphics.Bitmap
import app.image.padToEven
import app.image.toArgb8888
import app.log.ErrorLogger
import app.sync7.LocalRecordManager
import ai.file.model.AiDocument
import ai.file.model.AiFile
import kotlin.jvm.internal.Ref
import pdf.scanner.scannerapp.free.pdfscanner.cvlib.DocFilter
import java.io.File
import java.util.concurrent.CountDownLatch

// Type 0 runs the native image effect; any other type saves a document and deletes its file records.
public class ImageEffectTask : Runnable {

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
            val bmap: Bitmap = obj0 as Bitmap
            val result: Ref.ObjectRef<Bitmap?> = obj1 as Ref.ObjectRef<Bitmap?>
            // The casts sit outside the try; a caught Exception still releases the latch, leaving
            // the result null.
            try {
                // Unlike EffectTask, this task converts and pads the bitmap itself, so callers may
                // pass it raw.
                val bmapArgb: Bitmap = padToEven(bmap.toArgb8888())
                DocFilter.nativeInitRenderPipeline(bmapArgb)
                DocFilter.nativeImageEffectProcess()
                val resObj = DocFilter.nativeGetImageProcessResult()
                result.element = resObj
            } catch (t: Exception) { ErrorLogger.logError("ntfe2timg", t) }
            (obj2 as CountDownLatch).countDown()
        } else {
            // Other types expect obj0 LocalRecordManager, obj1 AiDocument and obj2
            // ArrayList<AiFile>. The document is upserted first; an empty list skips the delete.
            val database = (obj0 as LocalRecordManager).database
            database.getDocDao().upsert(listOf(obj1 as AiDocument))
            val pathFiles = obj2 as ArrayList<AiFile>
            if (!pathFiles.isEmpty()) {
                database.getFileDao().deleteAll(pathFiles)
            }
        }
    }
}
