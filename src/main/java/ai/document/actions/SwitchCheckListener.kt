/*
 * In mode 0, the check listener for the dialog's first-on-top button sets that order only when
 * checked, and ignores unchecking. In other modes it stores a flag in preferences, updates the
 * repository's cached value, and then notifies every purchase-type listener.
 */
package ai.document.actions

import android.widget.CompoundButton
import androidx.fragment.app.FragmentActivity
import app.iap.IapRepo
import app.language.AppPreferences
import document.SortOrder

class SwitchCheckListener(private val target: Any, private val mode: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(view: CompoundButton, isChecked: Boolean) {
        when (mode) {
            0 -> {
                val dialog = target as AiFileViewTypeDialog
                if (isChecked) dialog.currentAiFileViewType = SortOrder.FIRST_ON_TOP
            }
            else -> {
                val context = target as FragmentActivity
                val repo = IapRepo.getInstance(context)
                // Both the preference and the cache are written before the listeners run, so the
                // listeners see the new value.
                AppPreferences.getInstance(repo.context).putBoolean("pdb_issshc", isChecked)
                repo.cachedIsSshc = isChecked
                for (listener in IapRepo.getInstance(context).purchaseTypeListeners) {
                    listener.onSubscriptionChanged()
                }
            }
        }
    }
}
