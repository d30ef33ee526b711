/*
 * Restyles the rename field as its text changes and clears any shown error.
 */
package app.details.menu

import android.text.Editable
import android.view.View
import pdf.scanner.scannerapp.free.pdfscanner.R

class TitleTextWatcher(val owner: NameInputSheet, val activity: androidx.fragment.app.FragmentActivity) : android.text.TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        // Empty text uses the regular font and any non-empty text uses the bold one. Every change
        // also hides the error label.
        owner.inputField?.typeface = androidx.core.content.res.ResourcesCompat.getFont(activity, if (editable.isNullOrEmpty()) R.font.sf_pro_regular else R.font.sf_pro_bold)
        owner.errorView?.visibility = View.GONE
    }
    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
    override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
}
