/*
 * Handles a toggle by kind: 0 records a sort field on a SortOptionsDialog, and any other kind
 * stores a flag for the owning FragmentActivity and notifies purchase listeners.
 */
package app.sync12

import android.widget.CompoundButton
import androidx.fragment.app.FragmentActivity
import app.iap.IapRepo
import app.language.AppPreferences
import document.SortField

// CheckedChangeListener kind=0/1 owner=SortOptionsDialog/FragmentActivity
class SettingsCheckListener(
    private val owner: Any,
    private val kind: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (kind) {
            // Only a check acts here; unchecking leaves the field for the newly checked button's
            // listener.
            0 -> if (isChecked) {
                (owner as SortOptionsDialog).currentSelectedSortContentType = SortField.MODIFIED_DATE
            }
            else -> {
                val activity = owner as FragmentActivity
                val iapRepo = IapRepo.getInstance(activity)
                // The value is set on IapRepo and saved under pdb_is_sd before any listener gets
                // onSubscriptionChanged.
                iapRepo.cachedIsSd = isChecked
                AppPreferences.getInstance(iapRepo.context).putBoolean2("pdb_is_sd", isChecked)
                for (listener in IapRepo.getInstance(activity).purchaseTypeListeners) {
                    listener.onSubscriptionChanged()
                }
            }
        }
    }
}
