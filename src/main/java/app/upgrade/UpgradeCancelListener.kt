package app.upgrade

import android.content.DialogInterface

/** Back on the update sheet counts as closing it. */
class UpgradeCancelListener(private val dialog: UpgradeDialog) : DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface) {
        dialog.listener?.onClose()
    }
}
