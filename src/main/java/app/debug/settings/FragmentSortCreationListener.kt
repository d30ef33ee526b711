/*
 * Serves three kinds of checkable button through one class, with type choosing how object is cast.
 * Type 0 toggles the config provider's idEnabled flag and stores it under "dpb_id". Type 1 sets
 * the debug prefs cachedValueD flag and stores it under "dpb_isnftd". Any other type picks
 * creation date as a SortOptionsDialog's sort field.
 */
package app.debug.settings

import android.widget.CompoundButton
import androidx.fragment.app.FragmentActivity
import app.language.AppPreferences
import app.sync12.SortOptionsDialog
import document.SortField
import ads.AdConfigProvider
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs

class FragmentSortCreationListener(private val `object`: Any, private val type: Int) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // object must match type: a FragmentActivity for 0 and 1, and a SortOptionsDialog
        // otherwise, or the cast throws.
        when (type) {
            0 -> {
                val configProvider1 = AdConfigProvider.getInstance(
                    `object` as FragmentActivity
                )
                configProvider1.idEnabled = isChecked
                AppPreferences.getInstance(configProvider1.context)
                    .putBoolean("dpb_id", isChecked)
            }

            1 -> {
                val debugPrefs = DebugPrefs.getInstance(`object` as FragmentActivity)
                debugPrefs.cachedValueD = isChecked
                AppPreferences.getInstance(debugPrefs.context)
                    .putBoolean("dpb_isnftd", isChecked)
            }

            else -> {
                // Unchecking changes nothing here; the field moves only when some button sets it
                // on being checked.
                if (isChecked) {
                    (`object` as SortOptionsDialog).currentSelectedSortContentType = SortField.CREATION_DATE
                }
            }
        }
    }
}
