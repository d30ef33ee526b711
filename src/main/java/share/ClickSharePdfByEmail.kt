package share

import app.share.ui.ShareAppAdapter
import applist.ShareAppDialog
import app.share2.ShareAppInfo
import email.EmailAppFilter

/**
 * Looks up the installed email apps, lets the user pick one when there are several,
 * and then continues the email share with the chosen app (or none).
 */
suspend fun SharePDFHelper.clickSharePDFByEmail() {
    val activity = this.activity
    val installedEmailApps = EmailAppFilter.getEmailApps(activity)

    // With several apps, the continuation runs only from the picker callback.
    if (installedEmailApps.size > 1) {
        val callback = object : ShareAppAdapter.OnShareAppSelectedListener {
            override fun onPdfChosen(subscription: ShareAppInfo?) {
                // User confirmed a single app choice
                pendingSubscription = subscription
                // Start the final share process
                ShareEmailSelectPDFFileSizeDialogContinuation(isDirectSend = true)
            }
        }
        // Let the user pick one of several apps
        ShareAppDialog.Factory.create(
            this.activity,
            2,
            installedEmailApps,
            callback
        ).show()

    } else if (installedEmailApps.size == 1) {
        // If only one app, skip dialog and use it directly.
        pendingSubscription = installedEmailApps.first()
        ShareEmailSelectPDFFileSizeDialogContinuation(isDirectSend = true)
    } else {
        // No email app found; continue without one
        pendingSubscription = null
        // Every branch continues with isDirectSend = true. The branches differ only in
        // pendingSubscription, which is the chosen app, the single app, or null.
        ShareEmailSelectPDFFileSizeDialogContinuation(isDirectSend = true)
    }
}
