/*
 * Shows the privacy notice as a dialog that back and outside touches cannot dismiss, with key
 * events sent to DialogKeyListener. initView raises the cached upload version by one and saves it
 * to preferences. It then renders the content as HTML with an underlined, coloured tip and logs
 * show events. Clicks on agree, disagree and the text go to lambda classes, and onDismiss forwards
 * to dismissListener.
 */
package privacy

import android.text.Html
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import app.action.ActivityFragmentLambda
import app.ui2.BaseDialogFragment
import app.click.ClickHandlerLambda
import ai.document.actions.ActivityActionHandler
import app.log.ErrorLogger
import app.language.AppPreferences
import app.data.AppSettings
import android.content.DialogInterface
import app.util4.AnalyticsLogger
import app.util4.setDefaultThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R

class PrivacyDialogFragment : BaseDialogFragment() {

	var callback: MainActivity.Callback? = null
	var mainActivity: MainActivity? = null
	/** Resumes the home screen's dialog chain once the notice closes. */
	var dismissListener: MainActivity.DialogDismissListener? = null

	override fun onDismiss(dialog: DialogInterface) {
		super.onDismiss(dialog)
		// Called after the base dismissal, so the listener runs with the dialog already closing.
		dismissListener?.onResult()
	}

	override fun getLayoutId(): Int
	    = R.layout.privacy_dialog

	override fun initView(view: View, activity: FragmentActivity) {
		val appSettings = AppSettings.getInstance(activity)
		// Example: a stored upload version of 0 caches 1, the value written to preferences below.
		appSettings.cachedUploadVersion = appSettings.getUploadVersion() + 1


		val preferences = AppPreferences.factory[appSettings.appContext]
		preferences.putInt2("a_pi_uv_ps", appSettings.cachedUploadVersion!!, false)

		view.findViewById<View>(R.id.policy_agree).setDefaultThrottledClickListener(ActivityFragmentLambda(2, this, activity))
		view.findViewById<View>(R.id.policy_disagree).setDefaultThrottledClickListener(ActivityActionHandler(this, 4))

		dialog.let {
			it?.setCancelable(false)
			it?.setCanceledOnTouchOutside(false)
			it?.setOnKeyListener(DialogKeyListener(this))
		}
		// The tip string is wrapped in underline and font tags before being inserted into the
		// content. Newlines become <br/> because HTML parsing would otherwise fold them into
		// spaces.
		val rawContent = activity.getString(R.string.dialog_privacy_content, "<u><font color = '#107DFF'>" + activity.getString(R.string.common_privacy_tips) + "</font></u>")
		val			  string = rawContent.replace("\n", "<br/>")
		val tvContent = view.findViewById<AppCompatTextView>(R.id.policy_content)
		try {
			tvContent.text = Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY)

		} catch (e: Exception) {
			tvContent.text = string
			ErrorLogger.logError("pdhtml", e)
		}
		tvContent.setDefaultThrottledClickListener(ClickHandlerLambda(activity, 5))

		AnalyticsLogger.getInstance()
			.log("privacy", "privacy_show")

        // The OCR-specific show event is logged only when getUploadVersion returns 1.
        if (AppSettings.getInstance(activity).getUploadVersion() == 1) {
        	if (AppSettings.get(activity).isOcrEnabled(activity)) {
        		AnalyticsLogger.getInstance()
        			.log("privacy", "privacy_ocr_show")
        	} else {
        		AnalyticsLogger.getInstance()
        			.log("privacy", "privacy_notocr_show")
        	}
        }
	}
}
