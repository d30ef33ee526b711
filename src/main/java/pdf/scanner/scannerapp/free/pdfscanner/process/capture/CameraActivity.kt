package pdf.scanner.scannerapp.free.pdfscanner.process.capture

import app.ads.AdDialogController
import app.ads.DialogLauncher
import app.ads.SplashAdLoader
import android.animation.ObjectAnimator
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.hardware.Camera
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import android.widget.Toast
import androidx.appcompat.app.a.CameraView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import app.ads2.BaseStatusBarActivity
import app.cachefile.CacheFileHelper
import camera.CameraHelper
import camera.CameraPictureCallback
import camera.CameraTimeoutRunnable
import app.click.ActionRunnable
import app.click.CameraActivityLogic
import app.click.CameraAnimationListener
import app.click.CameraHolder
import app.click.CameraLayoutListener
import app.click.CameraSetupRunnable
import app.click.PlaybackCallback
import app.click.QuitDialogCallback
import app.time.MonotonicClock
import com.lib.detect.edge.MNNDetectEdgeNativeHelper
import app.config2.AppRateManager
import app.config2.ServerConfig
import app.clicklisteners.ConfirmDialog
import app.crop.detect.CropPageLayout
import app.data.AppSettings
import app.data.AppSettings2
import app.data.FileDataRepo
import dialogs.WidthLimitedDialogFragment
import document.ActionType
import document.AiDocumentType
import document.CaptureMode
import document.DocTypeMapper
import analytics.EventLogger
import exitdialog.ExitAdDialog
import ads.InterstitialAdHolder
import java.io.File
import java.io.FileOutputStream
import jobs.FinishCallback
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.log.ErrorLogger
import ai.file.model.AiFile
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.album.SelectPhotoFromAlbumActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.preview.CacheAiDocumentPhotoPreviewActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity
import app.permission.MediaPermissions
import app.ui.dialog.CameraPermissionDialog
import app.ui.dialog.CameraSettingsDialog
import app.ui.dialog.StorageDialog
import app.ui.dialog.StorageImportDialog
import app.language.AppPreferences
import restore2.CreateRestoreRepo
import app.toast.CountHolder
import app.util4.AnalyticsLogger
import app.util4.CameraTakeHelper
import app.util4.TempImportPdfJob

/**
 * Acts as its own panel listener: initData passes this to panelView.setListener, so every tap,
 * flash or type change on the panel is routed into the overrides below, which read and update the
 * state held in thisLogic.
 */
class CameraActivity : BaseStatusBarActivity(), CameraPanelView.Listener {

    // ════════════════════════════════════════════════
    //  View 引用
    // ════════════════════════════════════════════════

    lateinit var rootLayout: View
    /**
     * Bound in initData to R.id.cameraClickIV. It receives the page list, the selected type, the
     * orientation degrees and the swipe-driven type changes, so it must be set before any listener
     * callback or lifecycle refresh uses it.
     */
    lateinit var panelView: CameraPanelView
    /**
     * Bound in initData to R.id.captureView. Its layout changes are forwarded to
     * CameraLayoutListener, which is registered once there.
     */
    lateinit var cameraView: CameraView

    // ════════════════════════════════════════════════
    //  子模块
    // ════════════════════════════════════════════════

    lateinit var thisLogic: CameraActivityLogic
    /**
     * Created in initViews with this activity passed three times. It owns the camera object,
     * cameraId, the preview, picture and thumbnail sizes, cameraHandler and the current capture
     * timeout runnable, which onShutterClick and onDestroy both read.
     */
    lateinit var cameraHelper: CameraHelper
    /**
     * Created lazily on the first shutter press and then reused. It is shown before takePicture
     * and dismissed in onPhotoTaken, which also runs on the capture failure path.
     */
    var processingDialog: WidthLimitedDialogFragment? = null
    /**
     * Loading dialog that is created lazily by showAiLoadingDialog while the preview screen waits
     * for background jobs. It is closed through dismissLoadingDialog.
     */
    var aiLoadingDialog: CropPageLayout? = null
    /**
     * The two permission dialogs exclude each other: each show method returns early while the
     * other is visible. refreshPanelState dismisses both and sets them to null, so they are
     * rebuilt the next time they are needed.
     */
    var cameraPermissionDialog: CameraPermissionDialog? = null
    /**
     * Built on first use with request code 5089, the same code that onActivityResult matches when
     * the user comes back from this dialog's target screen.
     */
    var settingsPermissionDialog: CameraSettingsDialog? = null
    /**
     * Holds the SoundPool in soundPool and the loaded sound id in count. Either can stay null if
     * setup in initViews failed, and every use checks both before playing, stopping or releasing.
     */
    var soundPlayer: CountHolder? = null
    /**
     * Enabled in initData only when the device can detect orientation, and disabled in onDestroy
     * under the same check.
     */
    var orientationListener: OrientationEventListener? = null

    // ════════════════════════════════════════════════
    //  状态
    // ════════════════════════════════════════════════

    var touchDownX = 0f

    /**
     * Starts at Float.MAX_VALUE, so no swipe can cross it until initViews sets it to 30% of the
     * screen width; for example, 1080 px gives 324 px.
     */
    var swipeThreshold = Float.MAX_VALUE

    // ════════════════════════════════════════════════
    //  标志
    // ════════════════════════════════════════════════

    var resultPending = false

    /**
     * Set once the OCR camera-show event has been logged, so later switches back to OCR in the
     * same activity instance do not log it again.
     */
    var ocrUvShown = false

    /**
     * Shared by the ID card and other-ID types (request ordinals 2 and 3), so only the first of
     * them to qualify logs the event.
     */
    var idCardUvShown = false

    /**
     * Passport counterpart of the two flags above, used only for request ordinal 4.
     */
    var passportUvShown = false

    /**
     * While false, startCameraPreview performs a full camera restart. onResume recomputes the flag
     * from the real permission state on every resume.
     */
    var cameraPermissionGranted = false

    /**
     * True only until the end of the first onResume, which is the only pass that refreshes the
     * panel directly when the permission is already held.
     */
    var firstResume = true

    /**
     * Set in initData right after the system permission request is issued, and cleared in
     * onRequestPermissionsResult. While it is true, returning with request code 5089 does not
     * reopen the settings dialog.
     */
    var permissionRequested = false

    // 从系统设置页返回前轮询相机权限，授权后重新打开本页
    val settingsHandler = object : Handler(Looper.getMainLooper()) {

        // Each message rechecks the camera permission. When it is granted, the screen is
        // relaunched with NEW_TASK and CLEAR_TOP so a fresh instance sets up the camera. Otherwise
        // the handler re-posts message 123 after 500 ms, so polling continues until the permission
        // appears or onActivityResult(5089) or onDestroy removes all messages. The first message
        // comes from the settings dialog's onCancel after 1000 ms.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (MediaPermissions.hasAllPermissions(this@CameraActivity, MediaPermissions.cameraPermissions)) {
                val intent = Intent(this@CameraActivity, CameraActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            } else {
                this.sendEmptyMessageDelayed(123, 500)
            }
        }
    }

    companion object {
        /** Read by the merged click classes before they touch this screen (class-init marker). */
        const val DEFAULT_FLAG = 0

        /**
         * Returns true only when rating is enabled and the user is not already five-starred, and
         * at least one of these holds: isIlrFriEnabled, canShowInternetPrompt, canShowPrompt(1),
         * or getPiGdSraC differing from getGraceDays together with canShowPrompt(16). The
         * back-press exit dialog uses a true result to skip the interstitial.
         */
        @JvmStatic
        fun shouldShowUv(activity: CameraActivity): Boolean {
            val instance = AppRateManager.getInstance(activity)
            return AppRateManager.isRateEnabled &&
                !AppSettings.getInstance(activity).isFiveStarred() &&
                (AppSettings.getInstance(activity).isIlrFriEnabled() || instance.canShowInternetPrompt() || instance.canShowPrompt(
                    1
                ) || (AppSettings.getInstance(
                    activity
                ).getPiGdSraC() != instance.getGraceDays() && instance.canShowPrompt(16)))
        }

    }

    // ════════════════════════════════════════════════
    //  CameraPanelView.Listener 接口实现
    // ════════════════════════════════════════════════

    override fun onShutterClick(degree: Int) {
        // 权限检查
        if (!MediaPermissions.hasAllPermissions(this, MediaPermissions.cameraPermissions)) {
            // Without the camera permission the tap never captures. A request result of 2 shows
            // the in-app permission dialog, 3 shows the settings dialog, and any other result only
            // logs the request. The user has to tap again once access is granted.
            val result = MediaPermissions.requestCameraPermission(this, 101, true)
            when (result) {
                2 -> {
                    showCameraPermissionDialog()
                }

                3 -> {
                    showSettingsPermissionDialog()
                }

                else -> {
                    EventLogger.logEvent("permissions", "camera_request")
                }
            }
            return
        }

        // cameraHelper 就绪检查
        if (cameraHelper.camera == null) return
        // If any camera parameter is still missing, the press is dropped before the processing
        // dialog appears, so no dialog is left open waiting for a callback that will never come.
        if (cameraHelper.cameraId == null) return
        if (cameraHelper.previewSize == null) return
        if (cameraHelper.pictureSize == null) return
        if (cameraHelper.thumbnailSize == null) return

        // 拍照
        AnalyticsLogger.logDebug("\u62cd\u7167\u6309\u94ae\u70b9\u51fb")

        // Shown before capture starts. onPhotoTaken dismisses it on both the success path and the
        // takePicture failure path.
        if (processingDialog == null) {
            processingDialog = WidthLimitedDialogFragment()
        }
        processingDialog?.showDialog(supportFragmentManager)
        val aiDocument: AiFile
        val helper = cameraHelper
        val logic = thisLogic
        // The action type ordinal decides which AiFile receives the shot: 0 and 1 add a new cache
        // page, 2 reuses the retake file, and 3 replaces an existing file.
        val actionOrdinal = logic.documentType.actionType.ordinal
        val cacheHelper = CacheFileHelper.getInstance(logic.activity)
        val activity = logic.activity
        val fileRepo = FileDataRepo.getInstance(activity)
        when (actionOrdinal) {
            0 -> {
                // Action 0: if no cache document exists yet, one is created in the folder named by
                // the "el_pfi" extra. When that folder is not found, no document is created before
                // the new page is requested.
                if (cacheHelper.currentDocument == null) {
                    val folderId = activity.intent.getLongExtra("el_pfi", 0L)
                    val folder = fileRepo.findFolderById(folderId)
                    if (folder != null) {
                        cacheHelper.createDocument(activity, folder, true)
                    }
                }
                aiDocument = CacheFileHelper.createCacheDoc(
                    cacheHelper,
                    DocTypeMapper.toDocKind(logic.documentType)
                )
            }

            1 -> {
                // Action 1: attaches the stored document from the "el_adi" extra as the cache
                // document before a new page is added to it.
                if (cacheHelper.currentDocument == null) {
                    val documentId = activity.intent.getLongExtra("el_adi", 0L)
                    val document = fileRepo.findDocumentById(documentId)
                    if (document != null) {
                        cacheHelper.setAiDocument(activity, document)
                    }
                }
                aiDocument = CacheFileHelper.createCacheDoc(
                    cacheHelper,
                    DocTypeMapper.toDocKind(logic.documentType)
                )
            }

            2 -> {
                // Action 2: the shot goes into the single retake file that CacheFileHelper keeps,
                // creating it if needed.
                aiDocument = cacheHelper.getOrCreateRetakeFile()
            }

            3 -> {
                // Action 3: attaches the document as in action 1, then clones the file from
                // "el_afi" so the capture replaces it. When the id is not found, it falls back to
                // a fresh cache page.
                if (cacheHelper.currentDocument == null) {
                    val documentId = activity.intent.getLongExtra("el_adi", 0L)
                    val document = fileRepo.findDocumentById(documentId)
                    if (document != null) {
                        cacheHelper.setAiDocument(activity, document)
                    }
                }
                val fileId = activity.intent.getLongExtra("el_afi", 0L)
                val file = fileRepo.findFileById(fileId)
                if (file != null) {
                    aiDocument = cacheHelper.cloneAiFile(file)
                } else {
                    aiDocument = CacheFileHelper.createCacheDoc(
                        cacheHelper,
                        DocTypeMapper.toDocKind(logic.documentType)
                    )
                }
            }

            else -> {
                throw NoWhenBranchMatchedException()
            }
        }

        // 时间戳保持单调递增
        var timestamp = System.currentTimeMillis()
        // Keeps lastEditTime strictly increasing across shots through the shared MonotonicClock.
        // If the last value is 1000 and now is 1000, the page gets 1001; if now is 1005, the page
        // gets 1005 and that value is stored. Two shots in the same millisecond therefore keep
        // their capture order.
        val lastTimestamp = MonotonicClock.lastTimestamp
        if (timestamp > lastTimestamp) {
            MonotonicClock.lastTimestamp = timestamp
        } else {
            timestamp = lastTimestamp + 1L
            MonotonicClock.lastTimestamp = timestamp
        }
        aiDocument.lastEditTime = timestamp

        // 设置拍照参数
        val path = aiDocument.getRawImagePath(logic.activity)
        // Passed to CameraPictureCallback along with the three sizes, so the saved image is
        // limited by the user's size setting.
        val maxImageSize = AppSettings.getInstance(this).getMaxImageSize(this)
        val handler = helper.cameraHandler
        val camera = helper.camera

        // Copies the helper's fields into locals so each one is null-checked once and stays fixed
        // for the capture call. Nothing below runs if any of them has become null since the early
        // checks.
        if (camera != null) {

            // 禁用快门声音
            val cameraId = helper.cameraId
            if (cameraId != null) {
                val previewSize = helper.previewSize
                if (previewSize != null) {
                    val pictureSize = helper.pictureSize
                    if (pictureSize != null) {
                        val thumbnailSize = helper.thumbnailSize
                        if (thumbnailSize != null) {
                            try {
                                // The system shutter sound is turned off only where CameraInfo
                                // reports canDisableShutterSound, because the app plays its own
                                // sound below. A failure here is logged and capture continues.
                                val cameraInfo = Camera.CameraInfo()
                                Camera.getCameraInfo(cameraId, cameraInfo)
                                if (cameraInfo.canDisableShutterSound) {
                                    camera.enableShutterSound(false)
                                }
                            } catch (throwable: Throwable) {
                                ErrorLogger.logError("chtps", throwable)
                            }

                            // 触发拍照
                            try {
                                // Only the JPEG callback is supplied. CameraPictureCallback gets
                                // the raw image path, the screen degree, the sizes, the maximum
                                // size and this activity, so it can write the file and report
                                // back.
                                camera.takePicture(
                                    null, null, CameraPictureCallback(
                                        helper,
                                        cameraId,
                                        path,
                                        degree,
                                        previewSize,
                                        pictureSize,
                                        thumbnailSize,
                                        maxImageSize,
                                        this
                                    )
                                )
                                // A timeout runnable is posted on the camera handler for 10 s and
                                // stored on the helper, so the failure path and onDestroy can
                                // remove it.
                                val timeoutRunnable =
                                    CameraTimeoutRunnable(0, this, helper)
                                helper.timeoutRunnable = timeoutRunnable
                                handler.postDelayed(timeoutRunnable, 10000)
                            } catch (throwable: Throwable) {
                                // If takePicture throws, the pending timeout is cancelled and
                                // onPhotoTaken is called with null crop values, so the processing
                                // dialog closes and the panel refreshes as it would after a
                                // finished shot.
                                val runnable = helper.timeoutRunnable
                                if (runnable != null) handler.removeCallbacks(runnable)
                                onPhotoTaken(null, null, null)
                                ErrorLogger.logError("chtp", throwable)
                            }
                        }
                    }
                }
            }
        }

        // 播放快门音效
        if (AppSettings.getInstance(this).isPsEnabled()) {
            // The shutter sound depends only on isPsEnabled and the loaded sound, and it plays
            // even when the camera block above was skipped. It plays at half volume on both
            // channels, with priority 1, no loop and normal rate.
            val player = soundPlayer
            if (player != null) {
                val soundId = player.count
                if (soundId != null) {
                    try {
                        val pool = player.soundPool
                        if (pool != null) {
                            pool.play(soundId, 0.5f, 0.5f, 1, 0, 1f)
                        }
                    } catch (throwable: Throwable) {
                        ErrorLogger.logError("sphps", throwable)
                    }
                }
            }
        }
    }

    /**
     * Runs only on the first call after the permission flag was false. It sets resultPending so
     * onStart does not open the camera a second time, releases any old camera, refreshes the
     * panel, and restarts the preview after 300 ms on the main looper. Setting the flag afterwards
     * makes repeated calls do nothing.
     */
    fun startCameraPreview() {
        if (!cameraPermissionGranted) {
            resultPending = true
            cameraHelper.releaseCamera()
            refreshPanelState()
            val handler =
                Handler(Looper.getMainLooper())
            handler.postDelayed(
                {
                    this.cameraHelper.startPreview()
                },
                300
            )
        }
        cameraPermissionGranted = true
    }

    // ════════════════════════════════════════════════
    //  权限弹窗
    // ════════════════════════════════════════════════

    fun showCameraPermissionDialog() {
        // Does nothing while the settings dialog is visible. Otherwise it builds the permission
        // dialog once, with request code 101 and a CameraHolder for this activity, and shows it if
        // it is not already showing.
        val settingsDialog = settingsPermissionDialog
        if (settingsDialog != null) {
            if (settingsDialog.isShowing) return
        }
        if (cameraPermissionDialog == null) {
            cameraPermissionDialog = CameraPermissionDialog.create(
                this, 101, CameraHolder(this)
            )
        }
        val permissionDialog = cameraPermissionDialog
        if (permissionDialog != null) {
            if (permissionDialog.isShowing) return
            val dialog = cameraPermissionDialog
            if (dialog != null) {
                dialog.show()
            }
        }
    }

    /**
     * Mirror of showCameraPermissionDialog with the opposite guard. Confirm finishes the screen
     * through cleanupAndFinish. Cancel starts the permission polling in settingsHandler after one
     * second.
     */
    fun showSettingsPermissionDialog() {
        val permissionDialog = cameraPermissionDialog
        if (permissionDialog != null) {
            if (permissionDialog.isShowing) return
        }
        if (settingsPermissionDialog == null) {
            val dialogListener = object : CameraSettingsDialog.Listener {
                override fun onConfirm() {
                    cleanupAndFinish()
                }

                override fun onCancel() {
                    settingsHandler.sendEmptyMessageDelayed(123, 1000)
                }
            }
            val dialog = CameraSettingsDialog(this, 5089, dialogListener)
            dialog.initContent()
            settingsPermissionDialog = dialog
        }
        val dialog = settingsPermissionDialog
        if (dialog != null) {
            if (dialog.isShowing) return
            val settingsDialog = settingsPermissionDialog
            if (settingsDialog != null) {
                settingsDialog.show()
            }
        }
    }

    /**
     * Reuses a single CropPageLayout instance. onPreviewViewClick shows it while background jobs
     * are still running.
     */
    fun showAiLoadingDialog() {
        if (aiLoadingDialog == null) {
            aiLoadingDialog = CropPageLayout()
        }
        aiLoadingDialog?.showDialog(supportFragmentManager)
    }

    /**
     * Opens SelectPhotoFromAlbumActivity for request 101, with "ei_rc" 101 and an "ei_ft" value
     * chosen by action and type. Every branch except the relative-path ones clears the cache
     * first, so album picks start from an empty cache document.
     */
    fun openAlbumForCurrentType() {
        val logic = thisLogic
        val ordinal = logic.documentType.actionType.ordinal
        val activity = logic.activity
        // Action 0 (create): passes the type code and the parent folder id from "el_pfi".
        if (ordinal == 0) {
            val folderId = activity.intent.getLongExtra("el_pfi", 0L)
            val type = logic.documentType
            CacheFileHelper.getInstance(activity).clearCache(activity)
            val intent = Intent(activity, SelectPhotoFromAlbumActivity::class.java)
            intent.putExtra("ei_rc", 101)
            intent.putExtra("ei_ft", type.code)
            intent.putExtra("el_pfi", folderId)
            activity.startActivityForResult(intent, 101)
            return
        }
        if (ordinal == 1) {
            // Action 1 in OCR mode uses the fixed "ei_ft" 4. Other capture modes pass the type
            // code together with the document id.
            if (logic.documentType.captureMode == CaptureMode.OCR) {
                val documentId = activity.intent.getLongExtra("el_adi", 0L)
                CacheFileHelper.getInstance(activity).clearCache(activity)
                val intent = Intent(activity, SelectPhotoFromAlbumActivity::class.java)
                intent.putExtra("ei_rc", 101)
                intent.putExtra("ei_ft", 4)
                intent.putExtra("el_adi", documentId)
                activity.startActivityForResult(intent, 101)
                return
            }
            val documentId = activity.intent.getLongExtra("el_adi", 0L)
            val type = logic.documentType
            CacheFileHelper.getInstance(activity).clearCache(activity)
            val intent = Intent(activity, SelectPhotoFromAlbumActivity::class.java)
            intent.putExtra("ei_rc", 101)
            intent.putExtra("ei_ft", type.code)
            intent.putExtra("el_adi", documentId)
            activity.startActivityForResult(intent, 101)
            return
        }
        // For the remaining actions the type ordinal decides. 10 and 11 pass the document and file
        // ids with "ei_ft" 5 or 6. 12 and 13 need the "es_afrp" path to resolve to a cached file,
        // and open nothing if it does not. Any other ordinal opens nothing.
        when (logic.documentType.ordinal) {
            10 -> {
                val documentId = activity.intent.getLongExtra("el_adi", 0L)
                val fileId = activity.intent.getLongExtra("el_afi", 0L)
                CacheFileHelper.getInstance(activity).clearCache(activity)
                val intent = Intent(activity, SelectPhotoFromAlbumActivity::class.java)
                intent.putExtra("ei_rc", 101)
                intent.putExtra("ei_ft", 5)
                intent.putExtra("el_adi", documentId)
                intent.putExtra("el_afi", fileId)
                activity.startActivityForResult(intent, 101)
            }

            11 -> {
                val documentId = activity.intent.getLongExtra("el_adi", 0L)
                val fileId = activity.intent.getLongExtra("el_afi", 0L)
                CacheFileHelper.getInstance(activity).clearCache(activity)
                val intent = Intent(activity, SelectPhotoFromAlbumActivity::class.java)
                intent.putExtra("ei_rc", 101)
                intent.putExtra("ei_ft", 6)
                intent.putExtra("el_adi", documentId)
                intent.putExtra("el_afi", fileId)
                activity.startActivityForResult(intent, 101)
            }

            12 -> {
                // Looks up the cached file by its relative path and forwards that file's own
                // relativePath, so the album works on the same entry.
                val stringExtra = activity.intent.getStringExtra("es_afrp")
                if (stringExtra != null) {
                    val file = CacheFileHelper.getInstance(activity).findAiFileByPath(stringExtra)
                    if (file != null) {
                        val intent = Intent(activity, SelectPhotoFromAlbumActivity::class.java)
                        intent.putExtra("ei_rc", 101)
                        intent.putExtra("ei_ft", 7)
                        intent.putExtra("es_afrp", file.relativePath)
                        activity.startActivityForResult(intent, 101)
                    }
                }
            }

            13 -> {
                val stringExtra = activity.intent.getStringExtra("es_afrp")
                if (stringExtra != null) {
                    val file = CacheFileHelper.getInstance(activity).findAiFileByPath(stringExtra)
                    if (file != null) {
                        val intent = Intent(activity, SelectPhotoFromAlbumActivity::class.java)
                        intent.putExtra("ei_rc", 101)
                        intent.putExtra("ei_ft", 8)
                        intent.putExtra("es_afrp", file.relativePath)
                        activity.startActivityForResult(intent, 101)
                    }
                }
            }

            else -> {}
        }
    }

    override fun onFlashToggled(type: Int, isOn: Boolean) {
        // The panel passes the screen degree as type, and the toast is counter-rotated so it reads
        // upright; for example, 90 gives a rotation of 270.
        val rotation = (360.0f - type)

        val toast = Toast(this)

        val toastView = LayoutInflater.from(this).inflate(R.layout.ai_ui_toast_callback, null, false)

        val text = toastView.findViewById<AppCompatTextView>(R.id.view_port)

        // The text depends only on isOn, choosing between the two strings named here.
        text.text = getString(if (isOn) R.string.biscp_initialize else R.string.word_camera_panel)

        toastView.rotation = rotation

        toast.view = toastView

        toast.duration = Toast.LENGTH_SHORT

        // Offset up from the bottom by the progress_result dimension.
        toast.setGravity(Gravity.BOTTOM, 0, resources.getDimension(R.dimen.progress_result).toInt())

        toast.show()
        val helper = cameraHelper
        // The flash is switched after the toast is shown. The analytics event is skipped for
        // retake actions.
        helper.setFlash(isOn)
        val logic = thisLogic
        if (!DocTypeMapper.isRetake(logic.documentType.actionType)) {
            val flashEvent = if (isOn) "flash_on" else "flash_off"
            EventLogger.logEvent("camera", flashEvent)
        }
    }

    /**
     * Logs a retake-only gallery event, then opens the album with the same routing as the
     * storage-permission retry (request 102).
     */
    override fun onGalleryClick() {
        val logic = thisLogic
        if (DocTypeMapper.isRetake(logic.documentType.actionType)) {
            EventLogger.logEvent("retake", "retake_gallery_click")
        }
        openAlbumForCurrentType()
    }

    /**
     * Asks any content picker for a PDF. The result comes back as request 1104 in
     * onActivityResult. If no app can handle the request, the error is logged and nothing else
     * happens.
     */
    override fun onImportFileClick() {
        EventLogger.logEvent("fileimport", "fileimport_click_camera")
        val logic = thisLogic
        try {
            val intent = Intent("android.intent.action.GET_CONTENT")
            intent.type = "application/pdf"
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            logic.activity.startActivityForResult(intent, 1104)
        } catch (throwable: ActivityNotFoundException) {
            ErrorLogger.logError("impterro", throwable)
        }
    }

    /**
     * When waitForJobs returns true, the preview screen opens at once with the type code in
     * "rs_cadt". Otherwise the loading dialog is shown, and the FinishCallback's allJobDone later
     * opens the same screen on the main dispatcher and dismisses the dialog.
     */
    override fun onPreviewViewClick() {
        val logic = thisLogic
        if (logic.waitForJobs(object : FinishCallback {
                override fun allJobDone() {
                    val activity = this@CameraActivity
                    activity.launch(Dispatchers.Main) {
                        val type = activity.thisLogic.documentType
                        val intent = Intent(activity, CacheAiDocumentPhotoPreviewActivity::class.java)
                        intent.putExtra("rs_cadt", type.code)
                        activity.startActivityForResult(intent, 101)
                        activity.dismissLoadingDialog()
                    }
                }
            }, true)) {
            val currentLogic = thisLogic
            val documentType = currentLogic.documentType
            val intent = Intent(this, CacheAiDocumentPhotoPreviewActivity::class.java)
            intent.putExtra("rs_cadt", documentType.code)
            startActivityForResult(intent, 101)
        } else {
            showAiLoadingDialog()
        }
    }

    /**
     * Starts the logic's prepare job for the captured pages. onActivityResult also calls this for
     * result code 1232 from request 101.
     */
    override fun onNextClick() {
        AnalyticsLogger.logDebug("\u62cd\u7167Next\u6309\u94ae\u70b9\u51fb")
        val logic = thisLogic
        logic.launchPrepareJob()
    }

    // ════════════════════════════════════════════════
    //  OCR / 证件等 UV 统计
    // ════════════════════════════════════════════════

    override fun onCameraTypeChanged(state: AiDocumentType) {
        // Converts the requested mode into a concrete type: action ordinal 0 gets the CREATE_NEW
        // variant, 1 gets the ADD_NEW variant, and any other action keeps its current type.
        // Camera-show events are checked only on the create path.
        val captureMode = state.captureMode
        when (captureMode) {
            CaptureMode.OCR -> {
                val capturedAction = thisLogic.documentType.actionType.ordinal
                if (capturedAction != 0) {
                    if (capturedAction == 1) {
                        thisLogic.setDocumentType(AiDocumentType.TYPE_ADD_NEW_OCR)
                    }
                } else {
                    thisLogic.setDocumentType(AiDocumentType.TYPE_CREATE_NEW_OCR)

                    // OCR UV 只上报一次
                    if (!ocrUvShown) {
                        // First check: a null plFiav2 counts as 29. With a value of at least 29
                        // and icCount 1, the "new" OCR event is logged and the flag is set, which
                        // skips the second check.
                        val lastActionType = thisLogic.documentType.actionType
                        if (CameraTakeHelper.ic && lastActionType == ActionType.CREATE_NEW) {
                            val appStatus = AppSettings.getInstance(this)
                            val firstInstallVersion = appStatus.plFiav2
                            if ((firstInstallVersion ?: 29L) >= 29L && appStatus.icCount == 1) {
                                EventLogger.logEvent("ocr_new_uv", "ocr_new_camera_show")
                                ocrUvShown = true
                            }
                        }
                    }
                    // Second check: with plFiav2 at least 29 it needs icCount 2, otherwise icCount
                    // 1. For example, plFiav2 20 with icCount 1 fails the first check and logs
                    // "ocr_uv" here; a null plFiav2 with icCount 2 also logs here.
                    if (!ocrUvShown) {
                        val lastActionType = thisLogic.documentType.actionType
                        if (CameraTakeHelper.ic && lastActionType == ActionType.CREATE_NEW) {
                            val firstInstallVersion = AppSettings.getInstance(this).plFiav2
                            if (if ((firstInstallVersion ?: 29L) >= 29L) AppSettings.getInstance(this).icCount == 2
                                else AppSettings.getInstance(this).icCount == 1
                            ) {
                                EventLogger.logEvent("ocr_uv", "ocr_camera_show")
                                ocrUvShown = true
                            }
                        }
                    }
                }
            }

            CaptureMode.NORMAL_DOC -> {
                val capturedAction = thisLogic.documentType.actionType.ordinal
                if (capturedAction != 0) {
                    if (capturedAction == 1) {
                        thisLogic.setDocumentType(AiDocumentType.TYPE_ADD_NEW)
                    }
                } else {
                    thisLogic.setDocumentType(AiDocumentType.TYPE_CREATE_NEW)
                }
            }

            CaptureMode.ID_CARD -> {
                // Branches on the requested state's own ordinal. 2 maps to ID card and 3 to other
                // ID, and both share idCardUvShown. 4 maps to passport. Other ID-card ordinals
                // change nothing.
                when (state.ordinal) {
                    2 -> {
                        val capturedAction = thisLogic.documentType.actionType.ordinal
                        if (capturedAction != 0) {
                            if (capturedAction == 1) {
                                thisLogic.setDocumentType(AiDocumentType.TYPE_ADD_NEW_ID_CARD)
                            }
                        } else {
                            thisLogic.setDocumentType(AiDocumentType.TYPE_CREATE_NEW_ID_CARD)

                            // 证件 UV 只上报一次
                            if (!idCardUvShown) {
                                // Same two-step check as for OCR: plFiav2 of at least 29 (or null)
                                // with icCount 1 logs the "new" ID event; the check after it logs
                                // the plain ID event for the other counts.
                                val lastActionType = thisLogic.documentType.actionType
                                if (CameraTakeHelper.ic && lastActionType == ActionType.CREATE_NEW) {
                                    val appStatus = AppSettings.getInstance(this)
                                    val firstInstallVersion = appStatus.plFiav2
                                    if ((firstInstallVersion ?: 29L) >= 29L && appStatus.icCount == 1) {
                                        EventLogger.logEvent("id_new_uv", "id_new_camera_show")
                                        idCardUvShown = true
                                    }
                                }
                            }
                            if (!idCardUvShown) {
                                val lastActionType = thisLogic.documentType.actionType
                                if (CameraTakeHelper.ic && lastActionType == ActionType.CREATE_NEW) {
                                    val firstInstallVersion = AppSettings.getInstance(this).plFiav2
                                    if (if ((firstInstallVersion ?: 29L) >= 29L) AppSettings.getInstance(this).icCount == 2
                                        else AppSettings.getInstance(this).icCount == 1
                                    ) {
                                        EventLogger.logEvent("id_uv", "id_camera_show")
                                        idCardUvShown = true
                                    }
                                }
                            }
                        }
                    }

                    3 -> {
                        val capturedAction = thisLogic.documentType.actionType.ordinal
                        if (capturedAction != 0) {
                            if (capturedAction == 1) {
                                thisLogic.setDocumentType(AiDocumentType.TYPE_ADD_NEW_ID_OTHER)
                            }
                        } else {
                            thisLogic.setDocumentType(AiDocumentType.TYPE_CREATE_NEW_ID_OTHER)

                            // 证件 UV 只上报一次
                            if (!idCardUvShown) {
                                // Identical to the ID card checks, so switching between ID card
                                // and other ID logs at most one event of each pair per activity
                                // instance.
                                val lastActionType = thisLogic.documentType.actionType
                                if (CameraTakeHelper.ic && lastActionType == ActionType.CREATE_NEW) {
                                    val appStatus = AppSettings.getInstance(this)
                                    val firstInstallVersion = appStatus.plFiav2
                                    if ((firstInstallVersion ?: 29L) >= 29L && appStatus.icCount == 1) {
                                        EventLogger.logEvent("id_new_uv", "id_new_camera_show")
                                        idCardUvShown = true
                                    }
                                }
                            }
                            if (!idCardUvShown) {
                                val lastActionType = thisLogic.documentType.actionType
                                if (CameraTakeHelper.ic && lastActionType == ActionType.CREATE_NEW) {
                                    val firstInstallVersion = AppSettings.getInstance(this).plFiav2
                                    if (if ((firstInstallVersion ?: 29L) >= 29L) AppSettings.getInstance(this).icCount == 2
                                        else AppSettings.getInstance(this).icCount == 1
                                    ) {
                                        EventLogger.logEvent("id_uv", "id_camera_show")
                                        idCardUvShown = true
                                    }
                                }
                            }
                        }
                    }

                    4 -> {
                        val capturedAction = thisLogic.documentType.actionType.ordinal
                        if (capturedAction != 0) {
                            if (capturedAction == 1) {
                                thisLogic.setDocumentType(AiDocumentType.TYPE_ADD_NEW_ID_PASSPORT)
                            }
                        } else {
                            thisLogic.setDocumentType(AiDocumentType.TYPE_CREATE_NEW_ID_PASSPORT)

                            // 护照 UV 只上报一次
                            if (!passportUvShown) {
                                // Passport version of the same two-step check, with its own flag
                                // and event names.
                                val lastActionType = thisLogic.documentType.actionType
                                if (CameraTakeHelper.ic && lastActionType == ActionType.CREATE_NEW) {
                                    val appStatus = AppSettings.getInstance(this)
                                    val firstInstallVersion = appStatus.plFiav2
                                    if ((firstInstallVersion ?: 29L) >= 29L && appStatus.icCount == 1) {
                                        EventLogger.logEvent("passport_new_uv", "passport_new_camera_show")
                                        passportUvShown = true
                                    }
                                }
                            }
                            if (!passportUvShown) {
                                val lastActionType = thisLogic.documentType.actionType
                                if (CameraTakeHelper.ic && lastActionType == ActionType.CREATE_NEW) {
                                    val firstInstallVersion = AppSettings.getInstance(this).plFiav2
                                    if (if ((firstInstallVersion ?: 29L) >= 29L) AppSettings.getInstance(this).icCount == 2
                                        else AppSettings.getInstance(this).icCount == 1
                                    ) {
                                        EventLogger.logEvent("passport_uv", "passport_camera_show")
                                        passportUvShown = true
                                    }
                                }
                            }
                        }
                    }

                    else -> {}
                }
            }

            else -> {}
        }
        // Runs for every mode, including unchanged types, so the panel always reflects the type
        // thisLogic now holds.
        val panel = panelView
        val logic = thisLogic
        panel.currentRealFunctionType = logic.documentType
    }

    /**
     * Records x on ACTION_DOWN. On ACTION_UP, a horizontal travel greater than swipeThreshold
     * changes the type: moving right selects the previous state and moving left the next. With a
     * 324 px threshold, down at 100 and up at 500 travels 400 and selects the previous state. The
     * event is still passed to super, so child views also receive it.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        if (action != MotionEvent.ACTION_DOWN) {
            // 横向滑动切换拍摄类型
            if (action == MotionEvent.ACTION_UP && abs(event.x - touchDownX) > swipeThreshold) {
                if (event.x > touchDownX) {
                    panelView.selectPreviousState()
                } else {
                    panelView.selectNextState()
                }
            }
        } else {
            touchDownX = event.x
        }
        return super.dispatchTouchEvent(event)
    }

    override fun getLayoutId(): Int {
        return R.layout.ai_drawer_file_edit
    }

    /**
     * In ID card mode with pages already taken, a confirm dialog runs first. On confirm it waits
     * for abandonModify to finish, reloads the page list, and then refreshes the panel and shows
     * the ID cover. Cancel leaves everything as it is. Without pages, the panel is reset at once.
     */
    override fun onIDCardScanBackClick() {
        val logic = thisLogic
        if (logic.documentType.captureMode == CaptureMode.ID_CARD && logic.collectSelectedPages().size > 0) {
            val listener = object : ConfirmDialog.Listener {
                override fun onCancel() {
                }

                override fun onConfirm() {
                    launch(Dispatchers.Main) {
                        thisLogic.abandonModify().join()
                        panelView.aiFileList = thisLogic.collectSelectedPages()
                        launch(Dispatchers.Main) {
                            panelView.refreshPanels(false)
                            panelView.showIdCardCoverView()
                        }
                    }
                }
            }
            val confirmDialog = ConfirmDialog()
            confirmDialog.listener = listener
            confirmDialog.showDialog(supportFragmentManager)
            return
        }
        panelView.refreshPanels(false)
        panelView.showIdCardCoverView()
    }

    // ════════════════════════════════════════════════
    //  生命周期
    // ════════════════════════════════════════════════

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // ── settings 权限请求返回 ──
        if (requestCode == 5089) {
            // 设置页返回，解除延迟检查
            settingsHandler.removeCallbacksAndMessages(null)
            // Back from the settings screen, so polling stops. If the permission is still missing
            // and no system request is pending, the settings dialog is shown again; otherwise the
            // method simply ends.
            if (!MediaPermissions.hasAllPermissions(this, MediaPermissions.cameraPermissions)
                && !permissionRequested
            ) {
                showSettingsPermissionDialog()
                return
            }
        } else {
            val logic = thisLogic
            val activity = logic.activity

            // Request 101 covers the album, preview and crop screens. Result 210 refreshes the
            // panel, 1232 goes straight to onNextClick, 310 to 317 are passed on to this screen's
            // caller before finishing, 236 goes to cropping, and any other code is ignored.
            if (requestCode == 101) {
                if (resultCode == 210) {
                    activity.panelView.refreshPanels(false)
                    return
                }
                if (resultCode != 236) {
                    if (resultCode == 1232) {
                        activity.resultPending = true
                        activity.onNextClick()
                        return
                    }
                    if (resultCode in 310..317) {
                        activity.setResult(resultCode)
                        activity.finish()
                        return
                    }
                } else {
                    // 进入裁剪页
                    activity.resultPending = true
                    // The action ordinal picks the crop entry. 0 creates in the "el_pfi" folder, 1
                    // edits the "el_adi" document, and 3 replaces the "el_afi" file. Any other
                    // action uses the type ordinal: 12 finishes with result 316, and 13 crops the
                    // "es_afrp" file.
                    val actionOrdinal = logic.documentType.actionType.ordinal
                    val cacheHelper = CacheFileHelper.getInstance(activity)
                    var isFromCreateNew: Boolean? = null
                    if (actionOrdinal != 0) {
                        if (actionOrdinal != 1) {
                            if (actionOrdinal == 3) {
                                val documentId =
                                    activity.intent.getLongExtra("el_adi", 0L)
                                val fileId =
                                    activity.intent.getLongExtra("el_afi", 0L)
                                val documentType = logic.documentType
                                val intent = Intent(activity, CropActivity::class.java)
                                intent.putExtra("ei_ft", documentType.code)
                                intent.putExtra("el_adi", documentId)
                                intent.putExtra("el_afi", fileId)
                                intent.putExtra("ei_farc", 101)
                                activity.startActivityForResult(intent, 101)
                            } else {
                                val documentOrdinal = logic.documentType.ordinal
                                if (documentOrdinal != 12) {
                                    if (documentOrdinal == 13) {
                                        val relativePath =
                                            activity.intent.getStringExtra("es_afrp")
                                        if (relativePath != null) {
                                            val aiFile = cacheHelper.findAiFileByPath(relativePath)
                                            if (aiFile != null) {
                                                val intent = Intent(activity, CropActivity::class.java)
                                                intent.putExtra("ei_ft", 8)
                                                intent.putExtra("ei_farc", 101)
                                                intent.putExtra("es_afrp", aiFile.relativePath)
                                                activity.startActivityForResult(intent, 101)
                                            }
                                        }
                                    }
                                } else {
                                    activity.setResult(316)
                                    activity.finish()
                                }
                            }
                        } else {
                            // isFromCreateNew stays null in OCR mode. Otherwise it is true only
                            // when the cache document has more than one page and isBiscpEnabled;
                            // three pages with the setting on gives true, one page gives false.
                            if (logic.documentType.captureMode != CaptureMode.OCR) {
                                val fileCount = cacheHelper.currentDocument?.aiFileList?.size
                                isFromCreateNew = fileCount != null && fileCount > 1 &&
                                    AppSettings.getInstance(activity).isBiscpEnabled()
                            }
                            CropActivity.startEditFromCache(
                                activity,
                                101,
                                activity.intent.getLongExtra("el_adi", 0L),
                                isFromCreateNew,
                                null,
                                logic.documentType
                            )
                        }
                    } else {
                        if (logic.documentType.captureMode != CaptureMode.OCR) {
                            val fileCount = cacheHelper.currentDocument?.aiFileList?.size
                            isFromCreateNew = fileCount != null && fileCount > 1 &&
                                AppSettings.getInstance(activity).isBiscpEnabled()
                        }
                        CropActivity.startWithType(
                            activity,
                            101,
                            activity.intent.getLongExtra("el_pfi", 0L),
                            isFromCreateNew,
                            cacheAiDocumentType = logic.documentType
                        )
                    }

                    // 事件日志
                    val actionType = logic.documentType.actionType
                    // Only non-retake actions log the pre-scan events. For example, OCR with three
                    // cached pages logs "scan_pre_ocr_import_batch", and a normal document with
                    // one page logs "scan_pre_docs_import_single".
                    if (actionType != ActionType.RETAKE_FROM_PROCESSING
                        && actionType != ActionType.RETAKE_FROM_RESULT
                    ) {
                        AnalyticsLogger.logCameraMode("scan_pre_total")
                        val prefix = if (logic.documentType.captureMode == CaptureMode.OCR) "ocr" else "docs"
                        val currentDocument = cacheHelper.currentDocument
                        val fileCount = currentDocument?.aiFileList?.size ?: 0
                        val value = if (fileCount > 1) "batch" else "single"
                        AnalyticsLogger.logCameraMode("scan_pre_${prefix}_import_$value")
                        return
                    }
                }
            } else if (requestCode == 1104 && resultCode == RESULT_OK) {
                // 文件导入
                logic.abandonModify()
                // A default of -1 marks the absence of a folder extra. The import job runs in
                // GlobalScope on IO, so it keeps going after this screen finishes. Without a
                // folder the user goes to MainActivity; otherwise to MelbeNoActivity with the
                // folder id when it is found. A result with no uri only finishes. A cancelled
                // picker is not RESULT_OK and leaves the camera open.
                val folderId = activity.intent.getLongExtra("el_pfi", -1L)
                val hasNoFolder = folderId == -1L
                if (data != null) {
                    val uri = data.data
                    if (uri != null) {
                        GlobalScope.launch(Dispatchers.IO) {
                            TempImportPdfJob(null, activity, uri).execute()
                        }
                        if (hasNoFolder) {
                            MainActivity.start(activity, 0, false, 0, true)
                            activity.finish()
                            return
                        }
                        val folder =
                            FileDataRepo.getInstance(activity).findFolderById(folderId)
                        val folderIntent =
                            Intent(activity, MelbeNoActivity::class.java)
                        folderIntent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        if (folder != null) {
                            folderIntent.putExtra("e_fi", folder.folderId)
                        }
                        folderIntent.putExtra("eb_fi", true)
                        activity.startActivity(folderIntent)
                        activity.finish()
                        return
                    }
                }
                activity.finish()
            }
        }
    }

    override fun onBackPressed() {
        if (DocTypeMapper.isRetake(thisLogic.documentType.actionType)) {
            EventLogger.logEvent("retake", "retake_back_click")
        } else {
            EventLogger.logEvent("camera", "camera_back_click")
        }
        val panel = panelView
        try {
            // A visible first-use tip consumes the back press: clicking it closes the tip instead
            // of leaving. Any exception during this check is ignored and back handling continues.
            if (panel.layoutIdTypeFirstTip.visibility == View.VISIBLE) {
                panel.layoutIdTypeFirstTip.performClick()
                return
            }
        } catch (throwable: Exception) {
        }
        val logic = thisLogic
        val actionType = logic.documentType.actionType
        val appStatus = AppSettings.getInstance(this)
        // The exit-ad dialog is used only for CREATE_NEW when the server value spbAsk is "1" and
        // getFic has a nonzero ordinal. Every other case takes the plain path.
        if (actionType != ActionType.CREATE_NEW || ServerConfig.getInstance().spbAsk != "1" || appStatus.getFic().ordinal == 0) {
            val currentLogic = thisLogic
            // A type limited to one page finishes directly. For other types with cached pages, a
            // ConfirmDialog driven by QuitDialogCallback asks first, and the event for it is
            // logged only outside retake.
            if (currentLogic.documentType.pageCount != 1) {
                val document =
                    CacheFileHelper.getInstance(currentLogic.activity).currentDocument
                if (document != null) {
                    val aiFileList = document.aiFileList
                    if (aiFileList != null && aiFileList.isNotEmpty()) {
                        val isFromCreateNew = appStatus.getFic().ordinal != 0
                        val quitCallback =
                            QuitDialogCallback(isFromCreateNew, this)
                        val confirmDialog = ConfirmDialog()
                        confirmDialog.listener = quitCallback
                        confirmDialog.showDialog(supportFragmentManager)
                        val latestLogic =
                            thisLogic
                        if (!DocTypeMapper.isRetake(latestLogic.documentType.actionType)) {
                            EventLogger.logEvent("camera", "camera_quit_show")
                        }
                        return
                    }
                }
            }
            cleanupAndFinish()
        } else {
            // A false result shows an interstitial only when shouldShowUv is false, the server
            // allows the ad and DialogLauncher can show it; the screen then finishes when the ad
            // closes. Every other outcome finishes at once.
            val exitAdDialog = ExitAdDialog(
                this
            ) { result ->
                val activity = this@CameraActivity
                if (!result && !shouldShowUv(activity) &&
                    ServerConfig.getInstance().shouldUseAdGuage(activity) &&
                    DialogLauncher.canShow(activity)
                ) {
                    val adListener =
                        object : InterstitialAdHolder.InterstitialListener {
                            override fun onAdClosed() {
                                activity.cleanupAndFinish()
                            }
                        }
                    DialogLauncher.showDefault(activity, PlaybackCallback(activity), adListener, 8)
                } else {
                    activity.cleanupAndFinish()
                }
            }
            exitAdDialog.initContent()
            exitAdDialog.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Locks the screen to portrait before super.onCreate runs, so the panel's orientation
        // handling works from degrees rather than activity rotation.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Teardown order: stop permission polling, drop the capture timeout, cancel unfinished
        // jobs, free the native edge detector, disable the orientation listener, then stop and
        // release the sound pool.
        super.onDestroy()
        settingsHandler.removeCallbacksAndMessages(null)

        // 移除拍照超时回调
        val helper = cameraHelper
        val timeoutRunnable = helper.timeoutRunnable
        if (timeoutRunnable != null) {
            helper.cameraHandler.removeCallbacks(timeoutRunnable)
        }

        // 取消未完成的任务
        val logic = thisLogic
        try {
            // Cancels only jobs that have not completed. Any exception is logged, so the rest of
            // the teardown still runs.
            val it = logic.pendingJobs.iterator()
            while (it.hasNext()) {
                val job = it.next()
                if (!job.isCompleted) {
                    job.cancel(null)
                }
            }
        } catch (throwable: Throwable) {
            ErrorLogger.logError("calod", throwable)
        }
        val cache = logic.cache
        if (cache != null) {
            val detector = cache.detector
            if (detector != null) {
                // Releases the native session held by the cached detector and clears the
                // reference, so later code cannot reuse a freed handle.
                MNNDetectEdgeNativeHelper.releaseSession(detector.modelHandle)
            }
            cache.detector = null
        }

        // 释放方向监听
        val orientationListener = orientationListener
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            val listener = this.orientationListener
            listener?.disable()
        }

        // 释放音效资源
        val player = soundPlayer
        if (player != null) {
            val soundId = player.count
            if (soundId != null) {
                val pool = player.soundPool
                if (pool != null) {
                    try {
                        // Stop and release each have their own try, so a failed stop still lets
                        // the pool be released.
                        pool.stop(soundId)
                    } catch (throwable: Throwable) {
                        ErrorLogger.logError("sphst", throwable)
                    }
                }
                if (pool != null) {
                    try {
                        pool.release()
                    } catch (throwable: Throwable) {
                        ErrorLogger.logError("sphr", throwable)
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any result ends the pending system request, so returning from settings may show the
        // settings dialog again.
        permissionRequested = false
        when (requestCode) {
            101 -> {
                // An empty permissions array, which Android gives for an interrupted request, is
                // ignored. If granted, the preview starts. If Android would show a rationale, the
                // in-app dialog is shown; otherwise the settings dialog.
                if (permissions.isEmpty()) return
                if (MediaPermissions.handlePermissionResult(
                        this, permissions, grantResults
                    )
                ) {
                    startCameraPreview()
                } else if (permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }) {
                    showCameraPermissionDialog()
                } else {
                    showSettingsPermissionDialog()
                }
            }

            1003 -> {
                // Request 1003 (PDF import): if granted, the import is retried. With only some
                // storage permissions, StorageImportDialog is shown for 1003; with none,
                // StorageDialog.
                if (!MediaPermissions.handlePermissionResult(
                        this, permissions, grantResults
                    )
                ) {
                    if (MediaPermissions.hasAnyPermission(
                            this,
                            MediaPermissions.storagePermissions
                        )
                    ) {
                        StorageImportDialog.Factory.show(
                            this,
                            1003,
                            null
                        ).show()
                    } else {
                        val storageDialog = StorageDialog(this)
                        storageDialog.initContent()
                        storageDialog.show()
                    }
                } else {
                    onImportFileClick()
                }
            }

            102 -> {
                // Request 102 (album): if granted, the album opens. With only some storage
                // permissions, StorageImportDialog is shown for 102; with none, nothing is shown.
                if (!MediaPermissions.handlePermissionResult(
                        this, permissions, grantResults
                    )
                ) {
                    if (MediaPermissions.hasAnyPermission(
                            this,
                            MediaPermissions.storagePermissions
                        )
                    ) {
                        StorageImportDialog.Factory.show(
                            this,
                            102,
                            null
                        ).show()
                    }
                } else {
                    openAlbumForCurrentType()
                }
            }
        }
    }

    /**
     * Drops uncommitted changes in the logic before finishing, and clears SplashAdLoader's current
     * activity so it no longer points at this screen.
     */
    fun cleanupAndFinish() {
        val logic = thisLogic
        logic.abandonModify()
        finish()
        SplashAdLoader.getInstance().currentActivity = null
    }

    /** The permission sheet was cancelled: the camera cannot run without it. */
    fun onPermissionCancelled() {
        // Shares the exit path with the settings dialog's confirm and the quit flows.
        cleanupAndFinish()
    }

    /**
     * Safe to call when the dialog was never created, because of the null-safe call.
     */
    fun dismissLoadingDialog() {
        aiLoadingDialog?.safeDismiss()
    }

    /**
     * Pairs with onSaveInstanceState, using the same keys "ei_ft" and "eb_is_fa". A missing type
     * falls back to code 1. CreateRestoreRepo then either restores the cache or finishes the
     * screen.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val logic = thisLogic
        val state = DocTypeMapper.fromCode(
            savedInstanceState.getInt(
                "ei_ft",
                1
            )
        )
        logic.documentType = state
        logic.isPicking = savedInstanceState.getBoolean("eb_is_fa", false)
        CreateRestoreRepo.getInstance().restoreOrFinish(this)
    }

    /**
     * Runs any pendingRunnable held by the logic on every resume. It reloads the selected pages
     * into the panel and enables its batch finish view, and starts the preview if the permission
     * was granted while the screen was away, for example from system settings.
     */
    override fun onResume() {
        super.onResume()

        // 缓存 Runnable
        val pendingRunnable = thisLogic.pendingRunnable
        pendingRunnable?.run()
        // On the first resume with permission already held, the flag is set before the check
        // below, so startCameraPreview is skipped and only the panel is refreshed.
        if (firstResume) {
            if (MediaPermissions.hasAllPermissions(this, MediaPermissions.cameraPermissions)) {
                cameraPermissionGranted = true
                refreshPanelState()
            }
        }
        val panel = panelView
        val logic = thisLogic
        val selectedPages =
            logic.collectSelectedPages()
        val finishView = panel.batchFinishView
        finishView.setEnabled(true)
        panel.aiFileList = selectedPages
        panel.updateBatchState()
        if (!cameraPermissionGranted) {
            if (MediaPermissions.hasAllPermissions(this, MediaPermissions.cameraPermissions)) {
                startCameraPreview()
            }
        }
        // Resynced with the real permission state after the preview decision, so a permission
        // revoked while away is caught on the next resume.
        cameraPermissionGranted = MediaPermissions.hasAllPermissions(this, MediaPermissions.cameraPermissions)
        val currentLogic = thisLogic
        if (DocTypeMapper.isRetake(currentLogic.documentType.actionType)) {
            EventLogger.logEvent("retake", "retake_show")
        } else {
            EventLogger.logEvent("camera", "camera_show")
            AnalyticsLogger.logCameraMode("camera_exposure")
        }
        firstResume = false
        SplashAdLoader.getInstance().setAdShown(this)
        AdDialogController.getInstance().setAdShown(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the type code and the picking flag under the keys that onRestoreInstanceState
        // reads.
        super.onSaveInstanceState(outState)
        val logic = thisLogic
        outState.putInt("ei_ft", logic.documentType.code)
        outState.putBoolean("eb_is_fa", logic.isPicking)
    }

    override fun onStart() {
        super.onStart()
        // Skipped while resultPending is set, either because startCameraPreview already scheduled
        // its own delayed start or because a result flow is moving on to another screen.
        if (resultPending) {
            return
        }
        val helper = cameraHelper
        helper.startPreview()
    }

    override fun onStop() {
        super.onStop()
        val helper = cameraHelper
        // The camera is released on every stop, and resultPending is cleared so the next onStart
        // opens it again.
        helper.releaseCamera()
        resultPending = false
    }

    override fun initViews() {
        // Both objects must exist before initData or any listener callback runs, because every
        // other member reads them without checks.
        thisLogic = CameraActivityLogic(this)
        cameraHelper = CameraHelper(this, this, this)

        // 初始化音频播放器
        val player = CountHolder()
        try {
            // A single-stream pool on the music stream. If creation or loading fails, the error is
            // logged and count stays null, so onShutterClick plays nothing and onDestroy skips the
            // cleanup.
            val builder = SoundPool.Builder()
            builder.setMaxStreams(1)
            val attrBuilder = AudioAttributes.Builder()
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC)
            builder.setAudioAttributes(attrBuilder.build())
            val pool = builder.build()
            player.soundPool = pool
            try {
                val soundId =
                    pool?.load(this, R.raw.shotpai, 1)
                player.count = soundId
            } catch (throwable: Throwable) {
                ErrorLogger.logError("sphls", throwable)
            }
        } catch (throwable: Throwable) {
            ErrorLogger.logError("sphin", throwable)
        }
        soundPlayer = player

        // 计算滑动阈值
        swipeThreshold = resources.displayMetrics.widthPixels * 0.3f

        // 记录相机打开次数
        val settings = AppSettings2.getInstance(this)
        // Increments the camera-open counter and copies it to the "a_pt_c_ot" preference. On the
        // first open (count of 1 or less) with an empty root folder and no documents, the
        // first-scan event is logged.
        settings.pointCount = settings.getPointCount() + 1
        val preferences = AppPreferences.getInstance(settings.context)
        val openCount = settings.pointCount!!
        preferences.putInt("a_pt_c_ot", openCount, false)
        if (AppSettings2.getInstance(this).getPointCount() <= 1) {
            val fileRepo = FileDataRepo.getInstance(this)
            if (fileRepo.rootFolder.melbeNoList.isEmpty() &&
                FileDataRepo.getInstance(this).rootFolder.aiDocumentList.isEmpty()
            ) {
                AnalyticsLogger.logFirstScanUv("new_camera_show")
            }
        }
        val logic = thisLogic
        // spBitmapTarget is reset only when the screen was not opened for picking.
        if (!logic.isPicking) {
            val appSettings = AppSettings.getInstance(this)
            appSettings.spBitmapTarget = 0
        }
        val currentLogic = thisLogic
        // The screen event is logged only for a fresh create flow that is not picking and was
        // opened without the "rb_ifort" extra.
        if (!currentLogic.isPicking &&
            currentLogic.documentType.actionType == ActionType.CREATE_NEW &&
            !intent.getBooleanExtra("rb_ifort", false)
        ) {
            EventLogger.logScreen("camera_show")
        }
    }

    override fun initData() {
        // Uses the same dark color for the status bar and the content background, so the camera
        // area has no visible seam.
        setStatusBarColor2(Color.parseColor("#161A1F"), false)
        setContentBackgroundColor(Color.parseColor("#161A1F"))

        // 查找视图
        rootLayout = findViewById(R.id.guideline)
        panelView = findViewById(R.id.cameraClickIV)
        cameraView =
            findViewById(R.id.captureView)

        // 相机预览布局监听
        cameraView.addOnLayoutChangeListener(CameraLayoutListener(this))

        // CameraPanel
        panelView.setListener(this)

        // 方向监听
        val listener = object : OrientationEventListener(this, 3) {
            // Forwards every orientation reading in degrees to the panel. The rate 3 is
            // SensorManager.SENSOR_DELAY_NORMAL.
            override fun onOrientationChanged(orientation: Int) {
                val panel = panelView
                panel.setOrientationChanged(orientation)
            }
        }
        orientationListener = listener
        if (listener.canDetectOrientation()) {
            val currentListener = orientationListener
            currentListener?.enable()
        }
        val logic = thisLogic
        if (!DocTypeMapper.isRetake(logic.documentType.actionType)) {
            EventLogger.logEvent("multicrop_ask", "camera_show")
            AnalyticsLogger.logScanProcess("camera_show")
        }

        // 已拍满最大页数时直接处理
        try {
            // If a non-retake flow already has as many selected pages as the type's pageCount,
            // captureOneShot runs at once with null crop values. Any exception is ignored.
            val currentLogic = thisLogic
            if (!DocTypeMapper.isRetake(currentLogic.documentType.actionType)) {
                val pageLogic = thisLogic
                val selectedCount = pageLogic.collectSelectedPages().size
                val captureLogic =
                    thisLogic
                val pageLimit = captureLogic.documentType.pageCount
                if (selectedCount == pageLimit) {
                    captureLogic.captureOneShot(null, null, null)
                }
            }
        } catch (anyException: Exception) {
        }

        // 检查权限状态
        if (!MediaPermissions.hasAllPermissions(this, MediaPermissions.cameraPermissions)) {
            // Asks for the permission at once and marks it pending, then queues ActionRunnable on
            // the panel's message queue.
            cameraPermissionGranted = false
            MediaPermissions.requestCameraPermission(this, 101, false)
            permissionRequested = true
            val panel = panelView
            panel.post(ActionRunnable(this, 0))
        }
    }

    /**
     * Called once the permission is available. It posts CameraSetupRunnable on the root view,
     * copies the retake origin into the panel when present, selects the current type with the
     * number of pages taken, and dismisses and drops both permission dialogs.
     */
    fun refreshPanelState() {
        rootLayout.post(CameraSetupRunnable(this, 0))
        val originType = thisLogic.retakeOriginType
        if (originType != null) {
            panelView.retakeOriginFunctionType = originType
            panelView.retakeOriginAiFileOlder = thisLogic.retakeOriginFolder
        }
        val logic = thisLogic
        panelView.selectType(logic.documentType, logic.getTakenPageCount())
        panelView.currentRealFunctionType = thisLogic.documentType
        val settingsDialog = settingsPermissionDialog
        if (settingsDialog != null && settingsDialog.isShowing) {
            settingsPermissionDialog?.dismiss()
        }
        settingsPermissionDialog = null
        val permissionDialog = cameraPermissionDialog
        if (permissionDialog != null && permissionDialog.isShowing) {
            cameraPermissionDialog?.dismiss()
        }
        cameraPermissionDialog = null
    }

    /**
     * Called from the picture path, or with nulls after a failure. It dismisses the processing
     * dialog, records the shot with the optional crop rect, scale and angle, and redraws the page
     * list. It then plays a 400 ms white cover fade (alpha 0, 1, 0) and a 300 ms thumbnail scale
     * from width 0 and height 0.3 up to full size, centered, decelerating.
     */
    fun onPhotoTaken(rect: Rect?, scale: Float?, angle: Float?) {
        processingDialog?.safeDismiss()
        thisLogic.captureOneShot(rect, scale, angle)
        panelView.aiFileList = thisLogic.collectSelectedPages()
        panelView.refreshPanels(false)

        // 拍照闪屏与缩略图动画
        val panel = panelView
        val animator = ObjectAnimator.ofFloat(panel.coverCameraView, "alpha", 0.0f, 1.0f, 0.0f).setDuration(400L)
        animator.addListener(CameraAnimationListener(panel))
        val animation: Animation = ScaleAnimation(
            0.0f, 1.0f, 0.3f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        animation.duration = 300L
        animation.interpolator = DecelerateInterpolator()
        panel.batchPreviewIV.animation = animation
        panel.coverCameraView.visibility = View.VISIBLE
        animation.start()
        animator.start()
        if (DocTypeMapper.isRetake(thisLogic.documentType.actionType)) {
            EventLogger.logEvent("retake", "retake_take_click")
        }
    }

    /**
     * Decodes the image, crops it to cropRect, then scales and rotates the crop about its origin.
     * For example, a rect of 100,200 to 900,1400 gives 800x1200; scale 0.5 gives 400x600; angle 90
     * gives 600x400. If an OutOfMemoryError occurs, the uncropped bitmap is saved instead.
     */
    fun cropAndSaveBitmap(
        inputPath: String, cropRect: Rect, scale: Float, angle: Float
    ) {
        val companion = cameraHelper
        var outputStream: FileOutputStream? = null
        try {
            val inputFile: File = File(inputPath)
            val parentPath = inputFile.parent
            // A path with no parent directory returns without writing anything.
            if (parentPath == null) {
                return
            }
            // The temporary output sits next to the input and is named by System.nanoTime, so the
            // rename below stays in the same directory.
            val outputPath = parentPath + "/" + System.nanoTime()
            var bitmap: Bitmap =
                BitmapFactory.decodeFile(inputPath)
            try {
                var transformed: Bitmap =
                    Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height())
                val matrix = Matrix()
                matrix.postScale(scale, scale)
                matrix.postRotate(angle)
                transformed = Bitmap.createBitmap(
                    transformed,
                    0,
                    0,
                    transformed.width,
                    transformed.height,
                    matrix,
                    false
                )
                bitmap = transformed
            } catch (error: OutOfMemoryError) {
                ErrorLogger.logError("chgtfroj", error)
            }
            val outputFile = CameraHelper.createFile(outputPath)
            outputStream = FileOutputStream(outputFile)
            val compressResult =
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.flush()
            outputStream.close()
            // The original is replaced only when compression reports success and the new file
            // exists and is not empty; otherwise the temporary file is deleted and the input stays
            // untouched.
            if (compressResult && outputFile.exists() && outputFile.length() > 0L) {
                inputFile.delete()
                outputFile.renameTo(inputFile)
            } else {
                outputFile.delete()
            }
        } catch (error: Exception) {
            ErrorLogger.logError("xhej365d", error)
            // On any exception after the stream was opened, it is closed here so the file handle
            // is not leaked.
            if (outputStream != null) {
                try {
                    outputStream.close()
                } catch (throwable: Throwable) {
                    ErrorLogger.logError("erj466jdfg", throwable)
                }
            }
        }
    }
}
