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
import font.OcrTask
import options.RecognizerOptions
import recognition.RecognizedText
import recognition.TextRecognizers
import vision.BitmapImage

/**
 * The callback always gets onResult; failures and thrown errors deliver empty text with no
 * languages.
 */
fun recognizeText(bitmap: Bitmap, ocrTask: OcrTask) {
    try {
        val start = SystemClock.elapsedRealtime()
        val image = BitmapImage(bitmap)
        val height = bitmap.height
        val width = bitmap.width
        val byteCount = bitmap.getAllocationByteCount()
        // Records the input image's size and creation time with the vision logger
        zzlk.zza(zzli.zzb("vision-common"), -1, 1, start, height, width, byteCount, 0)
        val recognizer = TextRecognizers.getClient(RecognizerOptions.DEFAULT)
        val task = recognizer.process(image)
        task.addOnSuccessListener(TaskExecutors.a, object : OnSuccessListener<RecognizedText> {
            override fun onSuccess(result: RecognizedText) {
                // A null callback means the recognition result is dropped.
                val listener = ocrTask.callback as OcrCallback?
                if (listener != null) {
                    val languageList = mutableListOf<OcrLanguage>()
                    for (block in result.textBlocks) {
                        val blockLang = block.recognizedLanguage
                        // Blocks tagged "und" have an undetermined language and are skipped.
                        if (blockLang == "und") continue
                        val mappedLang = toOCRLanType(blockLang)
                        // Each language is kept once, in first-seen order; codes that do not map
                        // are dropped.
                        if (mappedLang != null && !languageList.contains(mappedLang)) {
                            languageList.add(mappedLang)
                        }
                    }
                    val resultText = result.text
                    listener.onResult(OcrResult(resultText, languageList))
                }
            }
        })
        // Recognition failure is reported as an empty result, not through onError.
        task.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(it: Exception) {
                val listener = ocrTask.callback as OcrCallback?
                listener?.onResult(OcrResult("", mutableListOf()))
            }
        })
    } catch (e: Throwable) {
        (ocrTask.callback as OcrCallback?)?.onError(e)
        (ocrTask.callback as OcrCallback?)?.onResult(OcrResult("", mutableListOf()))
        return
    }
}
