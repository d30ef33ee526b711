/*
 * Holds the user on a storage permission screen until storage access is available, then starts
 * MainActivity and closes. initData asks for the permission under request code 102 and logs that
 * the screen was shown. The grant is detected either in onRequestPermissionsResult for that code
 * or in onResume, which checks access again each time the screen comes back to the foreground.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.permission.activity

import ai.document.actions.ViewClickHandler
import android.view.View
import app.ads2.BaseStatusBarActivity
import analytics.EventLogger
import app.clicklisteners.MultiActionClickListener
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R
import app.permission.MediaPermissions
import app.util4.setDefaultThrottledClickListener

class StoragePermissionToSettingActivity : BaseStatusBarActivity() {
    public override fun getLayoutId(): Int
        = R.layout.activity_storage_permission_to_setting

    /**
     * With back disabled, this screen leaves only through its click handlers or by detecting
     * storage access.
     */
    override fun onBackPressed() {
        // Back press is ignored on this screen
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // Other request codes are passed only to the superclass.
            102 -> if (MediaPermissions.handlePermissionResult(
                    this,
                    permissions,
                    grantResults
                )
            ) {
                MainActivity.start(this)
                finish()
            }
        }
    }

    public override fun onResume() {
        super.onResume()
        if (MediaPermissions.hasStorageAccess(this)) {
            MainActivity.start(this)
            finish()
        }
    }

    public override fun initViews() {
    }

    public override fun initData() {
        findViewById<View>(R.id.iv_close).setOnClickListener(MultiActionClickListener(this, 2))
        setDefaultThrottledClickListener(
            ViewClickHandler(this, 6),
            findViewById<View>(R.id.tv_go_to_setting)
        )

        MediaPermissions.requestStoragePermission(this, 102, false)
        EventLogger.logEvent("permissions", "storage_set_show_home")
    }

    companion object {
        const val DEFAULT_CODE = 0
    }
}
