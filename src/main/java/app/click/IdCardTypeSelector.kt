/*
 * Selects the ID card type at a fixed index when invoked. It refreshes the view and notifies its
 * listener only if the selection actually changes, so selecting the current index again does
 * nothing.
 */
package app.click

import android.view.ViewGroup
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.IDCardTypeView

class IdCardTypeSelector(val view: IDCardTypeView, val index: Int) : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        val group = value as ViewGroup
        if (view.selectedIndex != index) {
            view.selectedIndex = index
            view.refreshSelection()
            val listener = view.selectedListener
            if (listener != null) {
                listener.onIdCardTypeSelected(view.idTypes[view.selectedIndex])
            }
        }
        return Unit
    }
}
