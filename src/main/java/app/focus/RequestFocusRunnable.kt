package app.focus

import app.language.DelayedFocusRunnable
import app.sync12.RenameMelbeNoDialog

/** Posted once the folder rename dialog is shown (kind 5): its name field gets focus and the keyboard 120 ms later. */
class RequestFocusRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            5 -> {
                val dialog = target as RenameMelbeNoDialog
                val activity = dialog.activity ?: return
                val field = dialog.nameEditText ?: return
                field.postDelayed(DelayedFocusRunnable(0, field, activity), 120)
            }
        }
    }
}
