/*
 * Lets a feedback screen attach photos from a gallery pick or a camera capture, list them, and
 * deal with camera permission. initData binds the lateinit views and the adapter, so it must run
 * before anything else reads them. The ChoiceDialog callbacks start a pick (9019) or a capture
 * (9018); onActivityResult appends the URI to photoUris, notifies the adapter and calls
 * updatePhotoViews, which ends in the onPhotoListChanged hook. When permission is refused, dialogs
 * are shown, and cancelling the settings dialog starts the handler poll. That poll is cleared in
 * onActivityResult for 9299 and in onDestroy.
 */
package app.context

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.view.View
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads2.BaseStatusBarActivity
import app.click.ButtonActionLambda
import app.click.SettingsToggleLambda
import app.click.ViewActionLambda
import app.listing.PhotoListAdapter
import app.log.ErrorLogger
import app.permission.MediaPermissions
import app.ui.callback.ChoiceDialog
import app.ui.dialog.CameraPermissionDialog
import app.ui.dialog.CameraSettingsDialog
import app.util4.AnalyticsLogger
import app.util4.ImageFileUtil
import app.util4.setDefaultThrottledClickListener
import app.util4.setThrottledClickListener
import java.io.File
import pdf.scanner.scannerapp.free.pdfscanner.R

abstract class FeedbackBaseActivity : BaseStatusBarActivity(), DialogInterface.OnDismissListener, ChoiceDialog.Listener {

    lateinit var ivFeedbackAddPhotos: AppCompatImageView
    lateinit var etFeedbackContent: AppCompatEditText
    lateinit var flFeedbackContent: View
    lateinit var scrollView: ScrollView
    lateinit var llAddPhotos: View
    lateinit var rcyPhotos: RecyclerView
    lateinit var ivFeedbackAddMorePhotos: View
    /**
     * Pending image URI. openCamera sets it before a capture, and a gallery result rebuilds it;
     * onActivityResult reads it because a capture written to EXTRA_OUTPUT need not return the URI
     * in its data.
     */
    var photoUri: Uri? = null
    /**
     * Attached photos in the order they were added; the size decides which add buttons
     * updatePhotoViews shows.
     */
    val photoUris = ArrayList<Uri>()
    lateinit var feedbackPhotoAdapter: PhotoListAdapter

    // Polls until the camera permission is granted, then restarts this activity
    val handler = object : Handler(Looper.getMainLooper()) {
        // msg.what is not checked. Once the permission is present the handler stops rescheduling,
        // and the relaunch uses javaClass, so a subclass is started as itself.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (MediaPermissions.hasAllPermissions(this@FeedbackBaseActivity, MediaPermissions.cameraPermissions)) {
                val intent = Intent(this@FeedbackBaseActivity, this@FeedbackBaseActivity.javaClass)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                this@FeedbackBaseActivity.startActivity(intent)
            } else {
                sendEmptyMessageDelayed(124, 500)
            }
        }
    }

    open override fun initViews() {
    }


    open override fun initData() {
        ivFeedbackAddPhotos = findViewById(R.id.iv_feedback_add_photos)
        etFeedbackContent = findViewById(R.id.et_feedback_content)
        flFeedbackContent = findViewById(R.id.fl_feedback_content)
        scrollView = findViewById(R.id.scrollview)
        llAddPhotos = findViewById(R.id.ll_add_photos)
        rcyPhotos = findViewById(R.id.rcy_photos)
        ivFeedbackAddMorePhotos = findViewById(R.id.iv_feedback_add_more_photos)
        findViewById<View>(R.id.back_btn).setDefaultThrottledClickListener(ButtonActionLambda(this, 6))
        ivFeedbackAddPhotos.setThrottledClickListener(600L, SettingsToggleLambda(this, 6))
        ivFeedbackAddMorePhotos.setThrottledClickListener(600L, ViewActionLambda(this, 8))
        rcyPhotos.layoutManager = LinearLayoutManager(this)
        (rcyPhotos.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        feedbackPhotoAdapter = PhotoListAdapter(this, photoUris, this)
        rcyPhotos.adapter = feedbackPhotoAdapter
        updatePhotoViews()
    }

    /**
     * ChoiceDialog's cancel choice is the camera route. With permission the camera opens at once;
     * otherwise a request goes out under 9299 and is answered in onRequestPermissionsResult, and
     * the event is logged only when the call returns 1.
     */
    final override fun onCancel() {
        if (MediaPermissions.hasAllPermissions(this, MediaPermissions.cameraPermissions)) {
            openCamera()
        } else {
            if (MediaPermissions.requestCameraPermission(this, 9299, false) == 1) {
                AnalyticsLogger.getInstance().log("permissions", "camera_request_feedback")
            }
        }
    }


    /**
     * The confirm choice opens any image picker under 9019. If no app can handle it, the exception
     * is logged instead of thrown.
     */
    final override fun onConfirm() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.setType("image/*")
        try {
            startActivityForResult(intent, 9019)
        } catch (e: Exception) {
            ErrorLogger.logError("opc", e)
        }
    }

    /**
     * Does nothing if no app handles ACTION_IMAGE_CAPTURE. Otherwise the capture is written to a
     * new temp JPEG in the external cache, exposed through the app's ".provider" FileProvider
     * authority.
     */
    fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            if (intent.resolveActivity(packageManager) != null) {
                val photoFile = File.createTempFile("IMG", ".jpg", externalCacheDir)
                photoUri = FileProvider.getUriForFile(this, application.packageName + ".provider", photoFile)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                startActivityForResult(intent, 9018)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

     override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 9299 is handled whatever the result code: pending polls are cancelled, and the camera
        // opens if the permission has been granted meanwhile.
        if (requestCode == 9299) {
            handler.removeCallbacksAndMessages(null)
            if (MediaPermissions.hasAllPermissions(this, MediaPermissions.cameraPermissions)) {
                openCamera()
            }
        } else if (resultCode == RESULT_OK && (requestCode == 9018 || requestCode == 9019)) {
            try {
                if (9019 == requestCode) {
                    val intent = data
                    // Cleared first, so a failed path lookup ends at the return below rather than
                    // adding whatever camera URI was left over.
                    photoUri = null
                    val path = ImageFileUtil.getFilePathFromUri(this, intent?.data)
                    if (path != null) {
                        val photoFile = File(path)
                        photoUri = FileProvider.getUriForFile(this, this.application.packageName + ".provider", photoFile)
                    }
                }
                // For 9018 this is the URI from openCamera, and null adds nothing. Example: with
                // two photos the new one goes to index 2, and notifyItemInserted(2) animates only
                // that row.
                val uri = photoUri ?: return
                photoUris.add(uri)
                feedbackPhotoAdapter.notifyItemInserted(photoUris.size - 1)
                updatePhotoViews()
            } catch (e: Exception) {
                // Failures, such as FileProvider rejecting a path outside its configured roots,
                // are logged and the photo is skipped.
                ErrorLogger.logError("gip", e)
            }
        }
    }

    override fun onDestroy() {
        // Drops pending polls so the handler cannot relaunch the screen after it is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Created once on first need and then reused; its FeedbackPermissionListener starts polling
     * when the dialog is cancelled.
     */
    var permissionDialog: CameraSettingsDialog? = null

     final override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 9299) {
            // On success the camera opens. Otherwise hasCameraPermission chooses between a
            // CameraPermissionDialog and the reused CameraSettingsDialog, which is shown only if
            // it is not already showing.
            if (MediaPermissions.handlePermissionResult(this, permissions, grantResults)) {
                openCamera()
            } else {
                if (MediaPermissions.hasCameraPermission(this)) {
                    CameraPermissionDialog.Factory.show(this, 9299, null).show()
                } else {
                    if (permissionDialog == null) {
                        permissionDialog = CameraSettingsDialog(this, 9299, FeedbackPermissionListener(this))
                        permissionDialog!!.initContent()
                    }
                    if (permissionDialog == null || !permissionDialog!!.isShowing) {
                        permissionDialog?.show()
                    }
                }
            }
        }
    }

    /**
     * With no photos the list row is hidden and the large add button shown, while add-more keeps
     * its last visibility. With one to four photos the row and add-more are visible; with five or
     * more, add-more is hidden (a fifth photo gives 5 > 4).
     */
    fun updatePhotoViews() {
        if (photoUris.isNotEmpty()) {
            if (photoUris.size > 4) {
                llAddPhotos.visibility = View.VISIBLE
                ivFeedbackAddPhotos.visibility = View.GONE
                ivFeedbackAddMorePhotos.visibility = View.GONE
            } else {
                llAddPhotos.visibility = View.VISIBLE
                ivFeedbackAddPhotos.visibility = View.GONE
                ivFeedbackAddMorePhotos.visibility = View.VISIBLE
            }
        } else {
            llAddPhotos.visibility = View.GONE
            ivFeedbackAddPhotos.visibility = View.VISIBLE
        }
        onPhotoListChanged()
    }

    open fun onPhotoListChanged() {
    }

    companion object {
        /** Read by the merged click classes before they touch this screen (class-init marker). */
        const val unusedFlag = 0
    }
}
