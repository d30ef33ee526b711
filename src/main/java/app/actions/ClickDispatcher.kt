/*
 * Routes view clicks by the kind code given at construction, casting target and payload to what
 * each branch needs. Kind 0 switches the sync home screen to tab 3 and closes a popup. Kind 1
 * passes an ad-choices action to the controller that owns the holder's listener. Kind 2 maps the
 * clicked button of a button group to a bit flag and reports it. Any other kind delegates to a
 * throttled click listener built from the target view and a callback.
 */
package app.actions

import android.view.View
import android.widget.PopupWindow
import ads.action.AdChoicesAction
import ads.ui.ActionResult
import ads.ui.ActionResultCallback
import ads.ui.AdChoicesController
import ads.ui.AdChoicesHolder
import ads.ui.ButtonGroup
import ads.ui.SinkHolder
import app.util4.ThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity

class ClickDispatcher(
    private val kind: Int,
    private val target: Any?,
    private val payload: Any?
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val container = target as SyncHomeActivity
                val popup = payload as PopupWindow
                container.selectTab(3)
                popup.dismiss()
            }
            1 -> {
                val provider = target as AdChoicesHolder
                // A holder without a listener ignores the click.
                val listener = provider.listener ?: return
                val controller = listener.owner as AdChoicesController
                val action = payload as AdChoicesAction
                controller.handleAction(action)
            }
            2 -> {
                val parent = target as ButtonGroup
                val payloadObj = payload as SinkHolder

                // Only the primary button reports kind 2; every other view reports 1.
                val kind = if (view == parent.primaryButton) 2 else 1
                // Each known view maps to one bit, and the first match wins. For example, a click
                // on the first option gives 0x4, and a view matching none of them gives 0x800.
                val neutralMask: Int = when {
                    view == parent.primaryButton -> 0x40
                    view == parent.panel.leftText -> 0x1
                    view == parent.panel.rightBorderedView -> 0x80
                    view == parent.firstOption -> 0x4
                    view == parent.secondOption -> 0x2
                    view == parent.thirdOption -> 0x10
                    view == parent.fourthOption -> 0x20
                    view == parent.fifthOption -> 0x200
                    else -> 0x800
                }
                val result = ActionResult(neutralMask, parent.resultHandler)
                val sink = payloadObj.sink
                // Disabled views report nothing, and view must be non-null here or the !! throws.
                if (view!!.isEnabled) {
                    (sink.listener as ActionResultCallback?)?.onResult(kind, result)
                }
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                ThrottledClickListener(target as View, payload as Function1<View, Unit?>).onClick(view)
            }
        }
    }
}
