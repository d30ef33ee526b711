package share

import app.share.ui.ShareAppAdapter
import app.share.emailAppList
import app.share.ui.ShareDialog
import app.share2.ShareAppInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Looks up the installed email apps, lets the user pick one when there are several,
 * and then continues the email share with the chosen app (or none).
 */
suspend fun SharePdfHelper.sharePdfByEmail() {
    val activity = this.activity
    val installedEmailApps = emailAppList(activity)

    // With several apps, the continuation runs only from the picker callback.
    if (installedEmailApps.size > 1) {
        val callback = object : ShareAppAdapter.OnShareAppSelectedListener {
            override fun onAppSelected(shareAppInfo: ShareAppInfo) {
                // User confirmed a single app choice
                pendingSubscription = shareAppInfo
                // Start the final share process
                activity.launch(Dispatchers.Main) {
                    ShareEmailSelectPDFFileSizeDialogContinuation(this@sharePdfByEmail, true).invokeSuspend()
                }
            }
        }
        // Let the user pick one of several apps
        ShareDialog.Companion.Factory.create(
            this.activity,
            2,
            installedEmailApps,
            callback
        ).show()

    } else if (installedEmailApps.size == 1) {
        // If only one app, skip dialog and use it directly.
        pendingSubscription = installedEmailApps.first()
        ShareEmailSelectPDFFileSizeDialogContinuation(this, true).invokeSuspend()
    } else {
        // No email app found; continue without one
        pendingSubscription = null
        // Every branch continues with isDirectSend = true. The branches differ only in
        // pendingSubscription, which is the chosen app, the single app, or null.
        ShareEmailSelectPDFFileSizeDialogContinuation(this, true).invokeSuspend()
    }
}
