/*
 * Implements a one-argument function whose action is fixed at construction by `kind`, and casts
 * `target` to the type that kind expects; a target of any other type throws ClassCastException.
 * Kind 0 repeats the details sheet's save action.
 */
package app.details.menu

import app.melbeno.listview.FolderActionListener
import app.melbeno.sync.DocumentListAdapter
import app.sync12.MergeSelectionDialog
import app.sync6.SourceAwareRemoteView
import app.ui.dialog.DebugActivityDialog
import analytics.EventLogger

/**
 * Callback whose action is chosen by [kind]; [target] is the object it acts on.
 */
class MoreMenuClickHandler(
    val target: Any?,
    val kind: Int,
) : Function1<Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(o: Any?): Any? {
        when (kind) {
            0 -> {
                val dialog = target as ImageDetailsDialog
                dialog.listener.onConfirm()
                dialog.dismiss()
                EventLogger.logEvent("img_details", "img_details_more_save")
            }
            // Returns a Boolean: whether the String argument is a key in legacyDocTrashTimes.
            1 -> return (target as SourceAwareRemoteView).legacyDocTrashTimes.containsKey(o as String)
            2 -> (target as DebugActivityDialog).dismiss()
            3 -> ((target as DocumentListAdapter).callbacks as FolderActionListener).onShown()
            else -> {
                // Any kind outside 0–3, negatives included, passes the documents to the share
                // callback and then closes the dialog.
                val dialog = target as MergeSelectionDialog
                dialog.listener.onShareRequested(dialog.documents)
                dialog.dismiss()
            }
        }
        // Every branch except kind 1 returns Unit.
        return Unit
    }
}
