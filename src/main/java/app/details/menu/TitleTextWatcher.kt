package app.details.menu

import android.text.Editable
import android.view.View
import pdf.scanner.scannerapp.free.pdfscanner.R

class TitleTextWatcher(val owner: NameInputSheet, val activity: androidx.fragment.app.l_2) : android.text.TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        // Empty input, where the hint shows, uses the regular font. Any text switches to bold.
        owner.inputField?.typeface = cam16.TypefaceResolver.getTypeface(if (editable.isNullOrEmpty()) R.font.sf_pro_regular else R.font.sf_pro_bold, activity)
        // Any edit hides a previously shown error.
        owner.errorView?.visibility = View.GONE
    }
    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
    override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
}
