package app.context

import android.app.Dialog
import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean

/** The scan-ask sheet's "just looking around" answer; its flag tells that the question is still open. */
class LookAroundDialog(context: Context, private val flagHolder: AtomicBoolean) : Dialog(context) {
    fun getFlagHolder(): AtomicBoolean = flagHolder
}
