package app.action

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.util4.AnalyticsLogger
import privacy.PrivacyDialogFragment

/**
 * Click actions that need a fragment and its activity; [kind] picks the action.
 * Kind 2: "agree" on the privacy notice, which is then not shown again.
 */
class ActivityFragmentLambda(
    @JvmField val kind: Int,
    @JvmField val fragment: Any?,
    @JvmField val activity: FragmentActivity
) : (View) -> Unit {
    override fun invoke(view: View) {
        when (kind) {
            2 -> {
                val dialog = fragment as PrivacyDialogFragment
                AnalyticsLogger.getInstance().log("privacy", "privacy_agree")
                dialog.callback?.onPrivacyDialogShown(true)
                dialog.dismissAllowingStateLoss()
            }
        }
    }
}
