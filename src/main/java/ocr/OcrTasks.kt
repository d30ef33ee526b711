/*
 * Runs on-device Latin text recognition on a bitmap and reports through the OcrTask's callback. It
 * builds an input image, records the image's size, starts the recognizer and attaches three
 * listeners: success gathers the distinct recognized languages and sends the text, failure sends
 * an empty result, and completion closes the recognizer. Any throw during setup goes to onError
 * and then to an empty onResult, so callers always get an onResult call in every path that reaches
 * a callback.
 */
package ocr

import android.graphics.Bitmap
import android.os.SystemClock
import app.ocr2.OcrLanguage
import app.ocr2.OcrResult
import app.ocr2.toOCRLanType
import com.google.android.gms.internal.mlkit_vision_common.zzli
import com.google.android.gms.internal.mlkit_vision_common.zzlk
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskExecutors
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import font.OcrTask

fun recognizeText(bitmap: Bitmap, ocrTask: OcrTask) {
    try {
        val start = SystemClock.elapsedRealtime()
        // Rotation 0 treats the bitmap as already upright.
        val image = InputImage.fromBitmap(bitmap, 0)
        val height = bitmap.height
        val width = bitmap.width
        val byteCount = bitmap.getAllocationByteCount()
        // Records the input image's size and creation time with the vision logger
        zzlk.zza(zzli.zzb("vision-common"), -1, 1, start, height, width, byteCount, 0)
        val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        val task = recognizer.process(image)
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, object : OnSuccessListener<Text> {
            override fun onSuccess(result: Text) {
                val listener = ocrTask.callback as OcrCallback?
                if (listener != null) {
                    val languageList = arrayListOf<OcrLanguage>()
                    for (block in result.textBlocks) {
                        val blockLang = block.recognizedLanguage
                        // Blocks reported as undetermined language are skipped.
                        if (blockLang == "und") continue
                        val mappedLang = blockLang.toOCRLanType()
                        // Unmapped languages are dropped, and the list keeps first-seen order
                        // without repeats; for example, blocks tagged en, und, en yield at most
                        // one entry.
                        if (mappedLang != null && !languageList.contains(mappedLang)) {
                            languageList.add(mappedLang)
                        }
                    }
                    val resultText = result.text
                    listener.onResult(OcrResult(resultText, languageList))
                }
            }
        })
        task.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(it: Exception) {
                val listener = ocrTask.callback as OcrCallback?
                listener?.onResult(OcrResult("", arrayListOf()))
            }
        })
        // Closing on completion frees the recognizer after success and failure alike.
        task.addOnCompleteListener { recognizer.close() }
    } catch (e: Throwable) {
        (ocrTask.callback as OcrCallback?)?.onError(e)
        (ocrTask.callback as OcrCallback?)?.onResult(OcrResult("", arrayListOf()))
        return
    }
}
