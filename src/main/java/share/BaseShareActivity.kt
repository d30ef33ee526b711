/*
 * Base activity that reacts to callbacks from the SharePdfHelper it owns: it shows and updates two
 * page-progress dialogs, asks for storage access, and sends activity and permission results back
 * into the helper. The share progress dialog appears only after a 200 ms delay on a main-thread
 * handler, and onCancel clears that handler before it schedules MultiActionRunnable. onRefresh and
 * onReset set permissionPending, and onResume dismisses both permission dialogs and clears the
 * flag once storage access is present. While resumed, the activity also collects connectivity
 * state and shows a signal dialog for each non-null value.
 */
package share

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.ads.DialogLauncher
import app.ads2.BaseStatusBarActivity
import app.callbacks4.MultiActionRunnable
import app.config2.AppRateManager
import app.data.AppSettings
import app.dialog.LocationDialog
import app.permission.MediaPermissions
import app.sync.SyncManager
import app.ui.dialog.ShareDialog
import app.ui.dialog.ShareSettingsDialog
import ui.listener.FileSelectionListener
import app.util4.AnalyticsLogger
import app.util4.showStorageLocationToast
import app.clicklisteners.PageIndicatorBaseDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import analytics.EventLogger
import pdf.scanner.scannerapp.free.pdfscanner.drive.showSignalDialog

abstract class BaseShareActivity : 
    BaseStatusBarActivity(),
    FileSelectionListener {

    /**
     * Created on first access and given this activity for both constructor arguments; actionSheet
     * returns this same instance unless a subclass overrides it.
     */
    val shareHelper: SharePdfHelper by lazy {
        SharePdfHelper(this, this)
    }

    /**
     * ShowDialogTask creates this dialog and onRangeChanged updates it; saveProgressFragment is a
     * separate dialog used by onItemClicked, onItemMoved and onDismiss.
     */
    var progressDialog: PageIndicatorBaseDialog? = null
    var saveProgressFragment: PageIndicatorBaseDialog? = null

    /**
     * onResume clears this flag only once storage access is granted, so access is checked again on
     * every resume until then.
     */
    var permissionPending: Boolean = false
    var fragmentShown: Boolean = false

    /**
     * Kept so that repeated calls reuse one dialog instead of stacking new ones; onResume sets it
     * back to null after access is granted.
     */
    private var storagePermissionDialog: ShareDialog? = null
    private var mediaPermissionDialog: ShareSettingsDialog? = null

    /**
     * Uses the main looper so delayed tasks run on the UI thread; onCancel removes every pending
     * task on it with removeCallbacksAndMessages(null).
     */
    private val handler = Handler(Looper.getMainLooper())
    open val actionSheet: SharePdfHelper
        get() = shareHelper

    /** Share progress: page current of total is being written. */
    final override fun onRangeChanged(current: Int, total: Int) {
        // Does nothing if the dialog has not been created yet, for example during the first 200
        // ms.
        progressDialog?.setPageProgress(current, total)
    }

    /** Share started for total pages: the progress dialog shows unless the share ends within 200 ms. */
    final override fun onItemRemoved(errorCode: Int) {
        // errorCode is passed to ShowDialogTask as its style, and ShowDialogTask hands it to
        // showWithPages.
        handler.postDelayed(ShowDialogTask(this, errorCode), 200L)
    }

    final override fun onRefresh() {
        // The dialog is built only once; later calls show it again only if it is no longer
        // showing.
        if (storagePermissionDialog == null) {
            storagePermissionDialog =
                ShareDialog.Factory.show(this, 0xC03)
        }
        if (storagePermissionDialog?.isShowing == false) {
            storagePermissionDialog?.show()
        }
        // Tells onResume to check access again, for example when the user comes back from another
        // screen.
        permissionPending = true
    }

    final override fun onReset() {
        if (mediaPermissionDialog == null) {
            mediaPermissionDialog =
                ShareSettingsDialog.Factory.show(this, 0xC03)
        }
        if (mediaPermissionDialog?.isShowing == false) {
            mediaPermissionDialog?.show()
        }
        permissionPending = true
    }

    final override fun onItemClicked(pageCount: Int) {
        // Reuses one instance across saves so that onItemMoved and onDismiss reach the same
        // dialog.
        saveProgressFragment ?: run { saveProgressFragment = PageIndicatorBaseDialog() }
        saveProgressFragment?.showWithPages(
            supportFragmentManager,
            pageCount
        )
    }

    final override fun onItemMoved(current: Int, total: Int) {
        saveProgressFragment?.setPageProgress(current, total)
    }

    /**
     * Nothing happens if cancelled; isLocal false logs a share event and may show LocationDialog
     * when the setting is on, while isLocal true only logs a result event.
     */
    override fun onToggleChanged(isLocal: Boolean, cancelled: Boolean) {
        if (!cancelled) {
            showStorageLocationToast(this)
            if (!isLocal) {
                AnalyticsLogger.logShare("share_save2local_done")
                if (AppSettings.getInstance(this).isSllEnabled()) {
                    LocationDialog(this, null).apply {
                        initContent()
                        show()
                    }
                }
            } else {
                EventLogger.log("result", "result_savelocal_done")
            }
        }
    }

    final override fun onDismiss() {
        // dismissAllowingStateLoss does not throw if this runs after the activity state has been
        // saved.
        saveProgressFragment?.dismissAllowingStateLoss()
    }

    final override fun onCancel() {
        // Logic to remove pending callbacks
        handler.removeCallbacksAndMessages(null)

        // If fragment was shown, wait 200ms before executing runnable
        val delay = if (fragmentShown) 200L else 0L
        // Example: if ShowDialogTask has already run, fragmentShown is true and the runnable waits
        // 200 ms; if the cancel comes within the first 200 ms, the pending ShowDialogTask was
        // removed above and the runnable runs with no delay.
        handler.postDelayed(MultiActionRunnable(this, 1), delay)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Each branch hands the result back to shareHelper: RESULT_OK continues the work, and any
        // other result resumes the pending step with false.
        when (requestCode) {
            5835 -> {
                if (resultCode == RESULT_OK) {
                    shareHelper.loadInBackground()
                } else {
                    shareHelper.checkSubscription(false)
                }
            }

            5836 -> {
                if (resultCode == RESULT_OK) {
                    shareHelper.onRestoreApproved()
                } else {
                    shareHelper.backgroundRestore(false)
                }
            }

            5837 -> {
                if (resultCode == RESULT_OK) {
                    shareHelper.loadInBackground()
                } else {
                    launch(Dispatchers.Main) {
                        // This is the same email-size continuation that sharePdfByEmail runs with
                        // true.
                        ShareEmailSelectPDFFileSizeDialogContinuation(shareHelper, false).invokeSuspend()
                    }
                }
            }

            // Result for the helper's own request code
            shareHelper.requestCode -> {
                // The ad is tried only when AppRateManager.canShowAny() is false; the event is
                // logged only if DialogLauncher reports that it showed.
                if (!AppRateManager.getInstance(this).canShowAny() &&
                    DialogLauncher.showIfEligible(this, null, 6)) {

                    AnalyticsLogger.logFullAdShow("fullad_show_appback")
                }
            }

            // Case for opening a reader
            4972 -> {
                // Opens the returned URI as a PDF; NO_HISTORY keeps the viewer out of the back
                // stack, and the read grant lets it open the URI.
                if (resultCode == RESULT_OK && data != null) {
                    val uri = data.data
                    if (uri != null) {
                        try {
                            val intent = Intent(Intent.ACTION_VIEW).apply {
                                setDataAndType(uri, "application/pdf")
                                addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            }
                            startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            // Case for storage permission request
            0xC03 -> {
                // The restore runs only if access was granted in the meantime; otherwise nothing
                // happens.
                if (MediaPermissions.hasStorageAccess(this)) {
                    shareHelper.backgroundRestore(false)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // repeatOnLifecycle cancels this collection when the activity leaves RESUMED and
                // restarts it on each resume.
                SyncManager.connectivityChannel.stateHolder.collect { flow ->
                    if (flow == null) return@collect
                    showSignalDialog(
                        this@BaseShareActivity,
                        "home",
                        flow
                    )
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 0xC03) { // 3075
            // On success the restore starts and the method returns before the fallback check
            // below.
            if (MediaPermissions.handlePermissionResult(
                    this,
                    permissions,
                    grantResults
                )
            ) {
                shareHelper.backgroundRestore(false)
                return
            }

            // Otherwise, if any storage permission is held, the storage dialog is shown again
            // through onRefresh, which also sets permissionPending.
            if (MediaPermissions.hasAnyPermission(this, MediaPermissions.storagePermissions)) {
                this.onRefresh()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (permissionPending) {
            // Both dialogs are dismissed and set to null together, so the next onRefresh or
            // onReset builds a fresh dialog.
            if (MediaPermissions.hasStorageAccess(this)) {
                // Dismiss storage dialog
                storagePermissionDialog?.dismiss()
                storagePermissionDialog = null
                // Dismiss settings dialog
                mediaPermissionDialog?.dismiss()
                mediaPermissionDialog = null

                permissionPending = false
            }
        }
    }
}
