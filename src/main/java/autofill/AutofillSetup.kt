/*
 * Looks up the system AutofillManager for the view, throwing if it is absent, and marks the view
 * as important for autofill.
 */
package autofill

import android.view.View
import android.view.autofill.AutofillManager
import ui.render.Disposable

class AutofillSetup(val view: Disposable, val autofillTree: AutofillTree) : AutofillHandler {
    val autofillManager: AutofillManager =
        checkNotNull(view.context.getSystemService(AutofillManager::class.java)) { "Autofill service could not be located."}

    init {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES)
    }
}
