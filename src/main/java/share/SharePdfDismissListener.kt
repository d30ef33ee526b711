package share

import android.content.DialogInterface

/** Forgets the share sheet once it is dismissed, so the helper never dismisses it twice. */
class SharePdfDismissListener(private val helper: SharePdfHelper) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        helper.onSheetDismissed(dialog)
    }
}
