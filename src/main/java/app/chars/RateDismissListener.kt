/*
 * Forwards any dialog dismissal to the given adapter's onDismissed; the dialog argument is
 * ignored.
 */
package app.chars

import adapters.AdLogAdapter
import android.content.DialogInterface

class RateDismissListener(private val listener: AdLogAdapter) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        listener.onDismissed()
    }
}
