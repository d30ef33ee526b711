/*
 * Kind 0 handles a tap on the help popup's text by opening the policy page with a colour resource
 * and then dismissing the popup. Any other kind inserts a list of MelbeNo records through the
 * DAO's insert adapter on the given connection and returns the adapter's result.
 */
package app.click

import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import androidx.sqlite.SQLiteConnection
import app.ellelor.MelbeNoDaoImpl
import consent.PolicyLauncher
import java.util.ArrayList

class PopupFunction(val kind: Int, val owner: Any, val popup: Any) : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                val view = value as AppCompatTextView
                val context = (owner as HelpPopup).context
                PolicyLauncher.openPolicy(context.resources.getColor(2131099729), context)
                (popup as PopupWindow).dismiss()
                return Unit
            }
            else -> {
                val connection = value as SQLiteConnection
                @Suppress("UNCHECKED_CAST")
                return (owner as MelbeNoDaoImpl).insertAdapter.insert(connection, popup as ArrayList<ai.file.model.MelbeNo>)
            }
        }
    }
}
