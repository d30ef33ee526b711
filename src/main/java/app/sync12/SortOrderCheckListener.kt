/*
 * Handles a toggle by kind: 0 sets ASCENDING on a SortOptionsDialog when checked and ignores
 * unchecking, and any other kind saves the checked state under dpb_isaptd through AppPreferences.
 */
package app.sync12

import android.widget.CompoundButton
import androidx.fragment.app.FragmentActivity
import app.language.AppPreferences
import document.SortOrder2
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs

// CheckedChangeListener kind=0/1 owner=SortOptionsDialog/FragmentActivity
class SortOrderCheckListener(
    private val owner: Any,
    private val kind: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (kind) {
            0 -> if (isChecked) {
                (owner as SortOptionsDialog).currentSelectedSortOrderType = SortOrder2.ASCENDING
            }
            else -> {
                // Here the owner must be a FragmentActivity; any other type makes the cast throw.
                val debugPrefs = DebugPrefs.getInstance(owner as FragmentActivity)
                AppPreferences.getInstance(debugPrefs.context).putBoolean2("dpb_isaptd", isChecked)
            }
        }
    }
}
