/*
 * Full-screen guide dialog for the file details screen. It shows one of two views depending on
 * whether the device is a tablet, wires the confirm button to FileDetailsGuideClickListener action
 * 0, and logs a show event. On dismissal, the callback's activity list is refreshed through
 * refreshList2(true); with no callback set, dismissal refreshes nothing.
 */
package app.clicklisteners

import analytics.EventLogger
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.ui2.BaseDialogFragment
import net.rentarex.TabletUtils
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity

class FileDetailsGuideDialog : BaseDialogFragment() {
    var callback: AiDocumentActivity.DismissListener? = null
    override fun getLayoutId(): Int {
        return 2131558843
    }

    override fun initView(view: View, activity: FragmentActivity) {
        // Exactly one of the two views is visible: ywl on phones, zff on tablets.
        if (TabletUtils.isTablet(activity)) {
            view.findViewById<View>(R.id.ywl).visibility = View.GONE
            view.findViewById<View>(R.id.zff).visibility = View.VISIBLE
        } else {
            view.findViewById<View>(R.id.ywl).visibility = View.VISIBLE
            view.findViewById<View>(R.id.zff).visibility = View.GONE
        }
        val confirmBtn = view.findViewById<View>(R.id.ayn)
        confirmBtn.setOnClickListener(FileDetailsGuideClickListener(this, 0))
        EventLogger.logEvent("file_details", "file_details_guide_show")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, 2132017466)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for every way the dialog closes, since it hooks onDismiss rather than the confirm
        // button.
        callback?.also { callback1 ->
            callback1.activity.refreshList2(true)
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            // The window fills the screen with a transparent background so only the layout's own
            // content is drawn.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawableResource(android.R.color.transparent)
        }
    }
}
