/*
 * Runs text recognition on an AiFile's image behind a loading dialog and writes the detected text
 * and languages back onto that file. ocrAiFilePic loads a bitmap and creates a fresh OcrTask. It
 * then either runs a one-time support check (runOcr with checkModel) or relies on the stored
 * setting before calling recognizeText. updateAiFileInfo stores a result and showOcrError reports
 * a failure, and both do nothing once the destroyed flag is set. The lifecycle overrides install a
 * process-wide crash handler and register this screen for crash cleanup while it is started.
 */
package app.ocr

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import ai.file.model.AiFile
import pdf.scanner.scannerapp.free.pdfscanner.R
import app.bitmap.BitmapUtil
import app.bitmap.ThumbnailTransform
import app.crash.CrashCleanupListener
import app.crash.CrashHandler
import app.crash.CrashReporterState
import app.data.AppSettings
import app.data.FileDataRepo
import app.log.ErrorLogger
import app.ocr2.OcrResult
import app.util4.AnalyticsLogger
import font.OcrTask
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import ocr.ModuleFailureListener
import ocr.ModuleSuccessListener
import ocr.isSupportLocalOcr
import ocr.recognizeText
import share.BaseShareActivity
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.util.Locale
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import com.google.android.gms.common.moduleinstall.ModuleInstall

abstract class BaseOCRActivity : BaseShareActivity(), LoadingDialog.LoadingCallback, CrashCleanupListener {
    private var aiFile: AiFile? = null
    private var ocrHolder: OcrTask? = null
    private var destroyed = false
    private var loadingFragment: LoadingDialog? = null
    /**
     * On show, the pending clickListener is removed and reposted 500 ms later on loadingView, so
     * repeated calls leave only one queued run. On hide, dismissAllowingStateLoss avoids failing
     * when the state is already saved.
     */
    fun setLoadingVisible(show: Boolean) {
        if (show) {
            loadingFragment?.apply {
                loadingView?.apply {
                    removeCallbacks(clickListener)
                    postDelayed(clickListener, 500)
                }
            }
        } else {
            loadingFragment?.dismissAllowingStateLoss()
        }
    }

    /**
     * An empty display path returns without showing the dialog or starting any work.
     */
    fun ocrAiFilePic(aiFile: AiFile) {
        this.aiFile = aiFile
        val path = aiFile.getDisplayPath(this)
        if (path.isNotEmpty()) {
            // Cleared so that a new run after onFinished can still show its result or error.
            destroyed = false
            // The dialog is created once and reused for later runs, with this screen as its
            // listener.
            if (loadingFragment == null) {
                loadingFragment = LoadingDialog().apply {
                    loadingListener = this@BaseOCRActivity
                }
            }
            loadingFragment?.showDialog(supportFragmentManager)

            // Any uncaught failure in the coroutine below is logged and shown as the OCR error
            // toast.
            val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
                ErrorLogger.logError("boaecectt", throwable)
                showOcrError()
            }
            launch(Dispatchers.Main + coroutineExceptionHandler) {
                val thumbnailTransform = ThumbnailTransform(aiFile.lastEditTime)
                val bitmap = BitmapUtil.getBitmapFromFilePath(path, this@BaseOCRActivity, null, null, thumbnailTransform)
                // Detaches the previous task's callback so that its late output cannot reach this
                // screen.
                ocrHolder?.callback = null
                ocrHolder = OcrTask().apply {
                    callback = CallbackAdapter(this@BaseOCRActivity)
                }
                val appSettings = AppSettings.get(this@BaseOCRActivity)
                // Only when both stored values still equal DEFAULT_FLAG does the support check
                // run; otherwise isOcrEnabled decides straight away.
                val defaultOcr = appSettings.getPiIdslosNew() == DEFAULT_FLAG && appSettings.getPiIdslos() == DEFAULT_FLAG
                if (defaultOcr) {
                    withContext(Dispatchers.IO) {
                        runOcr(this, appSettings, bitmap)
                    }
                } else {
                    if (appSettings.isOcrEnabled(this@BaseOCRActivity)) {
                        recognizeText(bitmap, ocrHolder!!)
                    } else {
                        withContext(Dispatchers.Main) {
                            showOcrError()
                        }
                    }
                }
            }
        }
    }

    /**
     * Both flags are written false before checking, so the check does not run again on the next
     * call. They end up true only when the module check and isSupportLocalOcr both succeed.
     */
    private suspend fun runOcr(scope: CoroutineScope, appSettings: AppSettings, bitmap: Bitmap) {
        appSettings.setPiIdslosNew(false)
        appSettings.setPiIdslos(false)
        // Wait at most two seconds for the text recognition module check
        val state: Boolean? = try {
            // The check runs as a child of the caller's scope, which lets the two-second timeout
            // below abandon the wait.
            val async = scope.async {
                checkModel()
            }
            withTimeoutOrNull(2000) {
                async.await()
            }
        } catch (e: Exception) {
            ErrorLogger.logError("bocimavo", e)
            null
        }
        // A false result, a null from timeout, or a caught exception all take the error branch and
        // return before recognition.
        val result = if (state == true) {
            isSupportLocalOcr(EmptyOcrMarker())
        } else {
            appSettings.setPiIdslosNew(false)
            appSettings.setPiIdslos(false)
            // The toast must be shown on the main thread because runOcr is called on the IO
            // dispatcher.
            withContext(Dispatchers.Main) {
                showOcrError()
            }
            logOcrNotSupport()
            return
        }

        if (result) {
            AnalyticsLogger.logOcrSupport("ocr_support_uv")
        } else {
            logOcrNotSupport()
        }
        appSettings.setPiIdslosNew(result)
        appSettings.setPiIdslos(result)
        if (result) {
            recognizeText(bitmap, ocrHolder!!)
        } else {
            withContext(Dispatchers.Main) {
                showOcrError()
            }
        }

    }

    private fun logOcrNotSupport() {
        AnalyticsLogger.logOcrSupport("ocr_notsupport_uv")
        AnalyticsLogger.logOcrSupport("ocr_notsupport_device_${Build.BOARD}_${Build.MODEL}")
    }

    /**
     * Suspends until the ModuleInstall availability task finishes; both listeners receive the
     * shared flag and the continuation.
     */
    private suspend fun checkModel(): Boolean = suspendCoroutine { continuation ->
        val state = Ref.BooleanRef()
        state.element = false
        val moduleInstallClient = ModuleInstall.getClient(this)
        val task = moduleInstallClient.areModulesAvailable(TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS))
        task.addOnSuccessListener(ModuleSuccessListener(state, continuation)).addOnFailureListener(ModuleFailureListener(state, continuation))
    }

    /**
     * Skipped after onFinished, so a late failure does not touch a finished screen.
     */
    open fun showOcrError() {
        if (destroyed) {
            return
        }
        setLoadingVisible(false)
        Toast.makeText(this, getString(R.string.expend_ocr_error), Toast.LENGTH_LONG).show()
    }

    open fun updateAiFileInfo(result: OcrResult) {
        if (destroyed) {
            return
        }
        aiFile?.let { file ->
            if (file.ocrResult == null) {
                file.ocrResult = app.editdata.OcrResult()
            }
            // Language names are lowercased with Locale.ROOT, so the stored codes do not depend on
            // the device locale.
            file.ocrResult?.detectLanCodeList = ArrayList(result.lanList.map { it.name.lowercase(Locale.ROOT) })
            file.ocrResult?.detectText = result.text
            // Clears any manual text so that the new detected text applies.
            file.ocrResult?.manualText = null
        }
        aiFile?.let { file ->
            val fileDataRepo = FileDataRepo.get(this)
            val savedFile = fileDataRepo.findAiFileByPath(file.getRelativePath())
            // The repository is updated only when it already holds a record for this relative
            // path; otherwise nothing is saved.
            if (savedFile != null) {
                FileDataRepo.get(this).updateAiFile(savedFile, false)
            }
        }
        setLoadingVisible(true)
    }

    override fun onFinished() {
        // Sets the flag that makes showOcrError and updateAiFileInfo return early, and drops the
        // task reference.
        destroyed = true
        ocrHolder?.callback = null
        ocrHolder = null
    }

    /**
     * The crash handler may call this from any thread, so the cleanup is moved onto the UI thread.
     */
    final override fun onCrashCleanup() {
        runOnUiThread {
            onFinished()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val crashReporterState = CrashReporterState
        // Installs the handler at most once per process, and only before super.onCreate, so that
        // failures during creation are covered.
        if (!crashReporterState.initialized && crashReporterState.crashHandler == null) {
            val crashHandler = CrashHandler()
            crashReporterState.crashHandler = crashHandler
            Thread.setDefaultUncaughtExceptionHandler(crashHandler)
        }
        crashReporterState.initialized = true
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        ocrHolder?.callback = null
        ocrHolder = null
    }

    final override fun onStart() {
        super.onStart()
        // The screen stays registered for crash cleanup only between onStart and onStop.
        CrashReporterState.crashHandler?.cleanupListeners?.add(this)
    }

    final override fun onStop() {
        super.onStop()
        CrashReporterState.crashHandler?.cleanupListeners?.remove(this)
    }

    class EmptyOcrMarker
    companion object {
        /**
         * Value compared against both stored OCR flags to decide whether the support check still
         * has to run.
         */
        const val DEFAULT_FLAG = 0
    }
}
