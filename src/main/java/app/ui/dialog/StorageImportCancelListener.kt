package app.ui.dialog

import android.content.DialogInterface
import app.details.menu.ActionLambda

/** Back or a swipe on the import storage sheet does what its cancel button does. */
class StorageImportCancelListener(private val dialog: StorageImportDialog) : DialogInterface.OnCancelListener {
    override fun onCancel(d: DialogInterface?) {
        ActionLambda(dialog, 3).invoke(null)
    }
}
