package privacy

import android.content.DialogInterface
import android.view.KeyEvent

/** The privacy notice ignores the back key: a choice has to be made. */
class DialogKeyListener(private val fragment: PrivacyDialogFragment) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean =
        keyCode == KeyEvent.KEYCODE_BACK
}
