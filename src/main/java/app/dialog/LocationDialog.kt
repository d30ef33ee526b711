/*
 * Shows a bottom sheet with the save folder path and a checkbox, logging location_show before the
 * content is set up. The ok button dismisses quietly, while later logs location_cancel first.
 * Checkbox changes go to SllCheckListener, which stores the setting. On dismiss, the sheet logs
 * location_skip if the box is checked and then calls the listener's onDismiss. Tapping the
 * underlined path is handled by ClickAction with this dialog and 1.
 */
package app.dialog

import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Environment
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatTextView
import app.ads2.BaseStatusBarActivity
import app.ocr.ClickAction
import app.ui2.BaseBottomSheetDialog
import app.util4.AnalyticsLogger
import app.util4.setThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R

class LocationDialog (val activity: BaseStatusBarActivity, val listener: LocationListener?) :
    BaseBottomSheetDialog(activity, R.style.Theme_Widget_BottomSheetDialog150) {

    override fun getLayoutId(): Int = 2131558813

    override fun setupBeforeContent() {
        AnalyticsLogger.instance.logLocation("location_show")
    }

    @SuppressLint("SetTextI18n")
    override fun setupAfterContent() {
        // May be null. Both the listener setup and the dismiss check guard against that.
        val palsl = findViewById<CheckBox?>(R.id.cb)
        // Set up click listeners
        findViewById<AppCompatTextView>(R.id.iv_ok)?.let { view ->
            view.setThrottledClickListener { dismiss() }
        }

        findViewById<View>(R.id.iv_later)?.let { view ->
            view.setThrottledClickListener {
                AnalyticsLogger.instance.logLocation("location_cancel")
                dismiss()
            }
        }

        findViewById<AppCompatTextView>(R.id.tv_path)?.apply {
            // DIRECTORY_DOCUMENTS is "Documents", so this reads "/Storage/Documents/Any Scanner".
            // It is display text, not a resolved path.
            text = "/Storage/${Environment.DIRECTORY_DOCUMENTS}/Any Scanner"
            // Enable underline
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true

            setThrottledClickListener(block = ClickAction(this@LocationDialog, 1))
        }
        palsl?.setOnCheckedChangeListener(
            SllCheckListener(
                this
            )
        )


        // Set dismiss listener
        setOnDismissListener {
            // The box is read at dismiss time, so only its final state counts, whichever button
            // closed the sheet.
            if(palsl!=null &&  palsl.isChecked){
                AnalyticsLogger.instance.logLocation("location_skip")
            }
            listener?.onDismiss()
        }
    }

    interface LocationListener {
        fun onDismiss()
    }
}
