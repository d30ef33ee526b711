package ai.document.actions

import android.view.View
import app.melbeno.listview.FolderActionListener

/** The home toolbar's select button: enters selection mode like the list header's select item. */
class ActionHandler(val target: Any, val kind: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        (target as FolderActionListener).onHidden()
    }
}
