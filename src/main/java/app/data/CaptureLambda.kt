/*
 * A function type that keeps one captured value and picks its behaviour by kind. Kind 0 checks
 * whether a captured set contains a document's docUuid. Kind 1 handles the ResultAskDialog good
 * click. Kind 2 returns the captured value. Any other kind logs a storage-cancel event and
 * dismisses a ShareSettingsDialog.
 */
package app.data

import ai.file.model.AiDocument
import analytics.EventLogger
import app.details.menu.ResultAskDialog
import app.ui.dialog.ShareSettingsDialog
import app.util4.AnalyticsLogger
import java.util.LinkedHashSet

class CaptureLambda(private val captured: Any?, private val kind: Int) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        when (kind) {
            // This is true only when the set holds this exact docUuid. An empty set always gives
            // false.
            0 -> return (captured as LinkedHashSet<*>).contains((p1 as AiDocument).docUuid)
            1 -> {
                AnalyticsLogger.logAsk("result_ask_good_click")
                val dialog = captured as ResultAskDialog
                dialog.dismiss()
                dialog.listener.onGood()
                return Unit
            }

            // p1 is ignored, and the captured value is returned after a cast.
            2 -> return captured as io.ktor.utils.io.i_2
            else -> {
                EventLogger.logEvent("permissions", "storage_set_cancel_sharepdf")
                (captured as ShareSettingsDialog).dismiss()
                return Unit
            }
        }
    }
}
