/*
 * Whenever the settings view is at least resumed, this collects account-unavailable signals from
 * the sync connectivity channel and shows a dialog for each non-null one. Collection stops when
 * the view drops below resumed and restarts on the next resume.
 */
package app.setting.sync

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.sync.SyncManager
import pdf.scanner.scannerapp.free.pdfscanner.drive.showSignalDialog

suspend fun subscribeAccountUnavailable(fragment1 : SettingFragment)
{
    fragment1.viewLifecycleOwner.repeatOnLifecycle(
        Lifecycle.State.RESUMED
    ) {
        SyncManager.connectivityChannel.accountUnavailableFlow.collect { signal ->
            val signal2= signal ?: return@collect
            val activity = fragment1.activity ?: return@collect
            showSignalDialog(
                activity = activity,
                hostAccountId = "settings",
                signal = signal2
            )
        }
    }
}
