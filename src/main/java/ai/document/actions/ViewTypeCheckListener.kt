/*
 * The counterpart for last-on-top. Mode 0 sets that order on the dialog only when checked. Other
 * modes store a different flag in the repository cache and in preferences, and notify no
 * listeners.
 */
package ai.document.actions

import android.widget.CompoundButton
import androidx.fragment.app.FragmentActivity
import app.iap.IapRepo
import app.language.AppPreferences
import document.SortOrder

class ViewTypeCheckListener(
    private val target: Any,
    private val mode : Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(view: CompoundButton, isChecked: Boolean) {
        when (mode) {
            0 -> { val dialog = target as AiFileViewTypeDialog
                if (isChecked) dialog.currentAiFileViewType = SortOrder.LAST_ON_TOP
            }
            else -> { val repo = IapRepo.getInstance(target as FragmentActivity)
                // The cache is updated before the preference write, the reverse of
                // SwitchCheckListener.
                repo.cachedIsYpd = isChecked
                AppPreferences.getInstance(repo.context).putBoolean("pdb_isypd", isChecked)
            }
        }
    }
}
