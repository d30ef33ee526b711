/*
 * Thin pass-through wrappers over ViewStructure and AutofillValue calls. They read and set a
 * structure's autofill id, hints and type, check which kind of value an AutofillValue holds, and
 * read its text.
 */
package autofill

import android.view.ViewStructure
import android.view.autofill.AutofillId
import android.view.autofill.AutofillValue

object AutofillValueHelper {
    fun getAutofillId(structure: ViewStructure): AutofillId? {
        return structure.autofillId
    }

    fun isDateValue(value: AutofillValue): Boolean {
        return value.isDate()
    }

    fun isListValue(value: AutofillValue): Boolean {
        return value.isList()
    }

    fun isTextValue(value: AutofillValue): Boolean {
        return value.isText()
    }

    fun isToggleValue(value: AutofillValue): Boolean {
        return value.isToggle()
    }

    fun setAutofillHints(structure: ViewStructure, hints: Array<String>) {
        structure.setAutofillHints(hints)
    }

    /**
     * Assigns a virtual id under the parent's id, so one view can report several virtual children.
     */
    fun setAutofillId(structure: ViewStructure, parent: AutofillId, virtualId: Int) {
        structure.setAutofillId(parent, virtualId)
    }

    fun setAutofillType(structure: ViewStructure, autofillType: Int) {
        structure.setAutofillType(autofillType)
    }

    /**
     * textValue throws IllegalStateException when the value is not text, so check isTextValue
     * first.
     */
    fun getTextValue(value: AutofillValue): CharSequence {
        return value.textValue
    }
}
