package pdf.scanner.scannerapp.free.pdfscanner.process.album

import app.ui.dialog.StorageSetDialog

/**
 * The album's storage-settings sheet, as on the camera: giving up closes the album; going to the
 * settings polls every 500 ms (after 1 s) until access is granted.
 */
class ImportDialogListener(private val activity: SelectPhotoFromAlbumActivity) : StorageSetDialog.StorageSettingsListener {
    override fun onConfirm() {
        activity.finish()
    }

    override fun onCancel() {
        activity.messageHandler.sendEmptyMessageDelayed(123, 1000)
    }
}
