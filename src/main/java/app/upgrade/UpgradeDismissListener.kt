package app.upgrade

import android.content.DialogInterface

/** Dismissing the update sheet needs no clean-up; cancel and the buttons report themselves. */
class UpgradeDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {}
}
