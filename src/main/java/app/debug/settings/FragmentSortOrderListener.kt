/*
 * Serves three kinds of checkable button, with type choosing how object is cast. Type 0 toggles
 * the config provider's issaEnabled flag and stores it under "dpb_issa". Type 1 only writes the
 * value under "dpb_isafp". Any other type sets a SortOptionsDialog's sort order to descending.
 */
package app.debug.settings

import android.widget.CompoundButton
import androidx.fragment.app.FragmentActivity
import app.language.AppPreferences
import app.sync12.SortOptionsDialog
import document.SortOrder2
import ads.AdConfigProvider
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs

class FragmentSortOrderListener(private val `object`: Any, private val type: Int) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (type) {
            0 -> {
                val configProvider1 = AdConfigProvider.getInstance(
                    `object` as FragmentActivity
                )
                configProvider1.issaEnabled = isChecked
                AppPreferences.getInstance(configProvider1.context)
                    .putBoolean("dpb_issa", isChecked)
            }

            1 -> {
                // DebugPrefs is used here only for its context; no in-memory flag is set, so the
                // new value lives only in preferences.
                val debugPrefs = DebugPrefs.getInstance(`object` as FragmentActivity)
                AppPreferences.getInstance(debugPrefs.context)
                    .putBoolean("dpb_isafp", isChecked)
            }

            else -> {
                // Unchecking leaves the current sort order in place.
                if (isChecked) {
                    (`object` as SortOptionsDialog).currentSelectedSortOrderType = SortOrder2.DESCENDING
                }
            }
        }
    }
}
