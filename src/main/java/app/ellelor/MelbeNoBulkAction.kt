/*
 * Two actions sit behind one Function1, chosen by kind. Kind 0 deletes a list of AiDocument rows
 * on the connection passed as p1. Otherwise, if IapRepo reports isPbIod for the activity in
 * target, it opens RemoveAdActivity and finishes the fragment's activity. Both branches return
 * Unit.
 */
package app.ellelor

import ai.file.model.AiDocument
import androidx.fragment.app.FragmentActivity
import androidx.sqlite.SQLiteConnection
import app.iap.IapRepo
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.RemoveAdActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscriptionFragment

// Shared callback; [kind] selects which action runs.
public class MelbeNoBulkAction(
    public val kind: Int,
    public val target: Any?,
    public val arg: Any?
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
        0 -> {
        val _connection: SQLiteConnection = p1 as SQLiteConnection
        (target as AiDocumentDaoImpl).deleteAdapter.handleMultiple(_connection, arg as ArrayList<AiDocument>)
        Unit
      }
      else -> {
        // When isPbIod is false, nothing is launched or finished and the result is still Unit.
        if (IapRepo.Companion.getInstance((target as
            FragmentActivity)).isPbIod()) {
          val fragment: DebugSubscriptionFragment = arg as DebugSubscriptionFragment
          val activity: FragmentActivity? = fragment.getActivity()
          // getActivity is null once the fragment is detached. The launch is then skipped, but
          // finishActivity is still called.
          if (activity != null) {
            RemoveAdActivity.RemoveAdLauncher.launch(activity)
          }
          fragment.finishActivity()
        }
        Unit
      }
    }
    }
}
