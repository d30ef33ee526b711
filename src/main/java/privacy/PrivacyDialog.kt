package privacy

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.ui2.BaseDialogFragment
import consent.PolicyLauncher
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * The home screen's privacy notice. The tips line opens the policy page; "agree" closes the notice
 * and "disagree" leaves the app. Showing it is reported to [activityListener].
 */
class PrivacyDialog : BaseDialogFragment() {

    interface Listener {
        fun onPrivacyDialogShown(show: Boolean)
    }

    var activityListener: Listener? = null
    var dismissListener: MainActivity.DialogDismissListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_core_message

    override fun initView(view: View, activity: FragmentActivity) {
        isCancelable = false
        view.findViewById<TextView>(R.id.core_dialog_title).setText(R.string.dialog_policy_title)
        view.findViewById<TextView>(R.id.core_dialog_message).apply {
            setText(R.string.common_privacy_tips)
            setTextColor(ContextCompat.getColor(activity, R.color.welcome_policy_color))
            setOnClickListener {
                PolicyLauncher.openPolicy(ContextCompat.getColor(activity, R.color.welcome_policy_color), activity)
            }
        }
        view.findViewById<TextView>(R.id.core_dialog_negative).apply {
            setText(R.string.core_privacy_disagree)
            setOnClickListener {
                safeDismiss()
                activity.finish()
            }
        }
        view.findViewById<TextView>(R.id.core_dialog_positive).apply {
            setText(R.string.core_privacy_agree)
            setOnClickListener { safeDismiss() }
        }
        activityListener?.onPrivacyDialogShown(true)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onResult()
    }
}
