package dialogs

import pdf.scanner.scannerapp.free.pdfscanner.R

/** Reminds newer users to turn on Drive backup; "turn on" opens the backup settings. */
class BackupReminderDialog : CloudSyncDialog() {

    interface Listener : CloudSyncDialog.Listener {
        fun onOpenSync()
    }

    override val positiveText: Int = R.string.core_sync_invite_open

    override fun onPositive() {
        (listener as? Listener)?.onOpenSync()
    }
}
