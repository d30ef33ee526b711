package app.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Paint
import android.os.Environment
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.ui2.BaseBottomSheetDialog
import app.util4.AnalyticsLogger
import app.util4.openScanFolderPicker
import app.util4.setThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R

class PathSaveDialog(
    private val activity: Activity,
    val listener: PathSaveListener
) :
    BaseBottomSheetDialog(activity, R.style.Theme_Widget_BottomSheetDialog150) {

    override fun getLayoutId(): Int = 2131558812

    override fun setupBeforeContent() {
        // Logged on every show, before content setup.
        AnalyticsLogger.instance.logResult("path_save_show")
    }

    @SuppressLint("SetTextI18n")
    override fun setupAfterContent() {
        // Set up click listeners
        findViewById<AppCompatTextView>(R.id.btn_yes)?.let { view ->
            view.setThrottledClickListener(block = app.crop.detect.ClickActionHandler(this, 8))
        }

        findViewById<View>(R.id.btn_no)?.let { view ->
            view.setThrottledClickListener {
                // Only this button logs a cancel; the yes button hands on to the listener.
                AnalyticsLogger.instance.logResult("path_save_cancel")
                dismiss()
            }
        }

        findViewById<AppCompatTextView>(2131363474)?.apply {
            // The placeholder is filled with an empty string, so only the surrounding text shows.
            text = activity.getString(R.string.txt_save_to, "")
        }


        findViewById<AppCompatTextView>(R.id.tv_path)?.apply {
            // Fixed display text, not read back from storage.
            text = "/Storage/${Environment.DIRECTORY_DOCUMENTS}/Any Scanner"
            // Enable underline
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true

            setThrottledClickListener {
                // Opens the picker at the save folder, as the other path sheets do (a file:// URI
                // cannot leave the app); a failed launch is only printed and the dialog stays open.
                activity.openScanFolderPicker()
            }
        }

        // Cancelling by back or an outside touch logs nothing, unlike the no button.
        setOnCancelListener { }
    }

    interface PathSaveListener{
        fun onPathChange()
    }
}
