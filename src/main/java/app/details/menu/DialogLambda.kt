/*
 * Runs four unrelated callbacks through one Function1, choosing by kind and casting target and p
 * to the types each branch needs. Kind 0 reports the anti action of an AiDocumentDialog. Kind 1
 * stores p on the target. Kind 2 forwards a Boolean. The last branch tests a DriveFileInfo against
 * a SyncExecutor.
 */
package app.details.menu

import com.inmobi.media.Ff_2
import app.drive2.DriveFileInfo
import sync.SyncExecutor
import analytics.EventLogger

/** Shared lambda body; [kind] selects the action run against [target]. */
class DialogLambda(val target: Any, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p: Any?): Any? {
        when (kind) {
            0 -> {
                val dialog = target as AiDocumentDialog
                // As with the other dialog handlers, the listener is called before dismiss and the
                // event is logged last.
                dialog.callback.onAnti()
                dialog.dismiss()

                EventLogger.logEvent("file_details", "file_details_more_anti")

                return Unit
            }
            1 -> {
                val db = p as l3.b_2
                val holder = target as d3.r_2
                holder.h = db
                return Unit
            }
            2 -> {
                val it = p as Boolean
                val client = target as Ff_2
                return Ff_2.a(client, it)
            }
            else -> {
                val it = p as DriveFileInfo
                val executor = target as SyncExecutor
                // The || short-circuits, so liveIds is read only for files that are not trashed.
                // For example, an untrashed file with id "x" yields true only if liveIds contains
                // "x".
                return it.trashed || (executor.liveIds as Set<*>).contains(it.id)
            }
        }
    }
}
