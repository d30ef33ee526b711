/*
 * Shows a bottom sheet with the fixed Documents save path, logging path_show through logResult
 * before the content is built. Both buttons only dismiss the sheet. The path text is underlined,
 * and its taps are routed to ClickRouter with this dialog and 7.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Paint
import android.os.Environment
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.crop.detect.ClickRouter
import app.ui2.BaseBottomSheetDialog
import app.util4.AnalyticsLogger
import app.util4.setDefaultThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R

class PathDialog(
    val activity: Activity,
) :
    BaseBottomSheetDialog(activity, R.style.Theme_Widget_BottomSheetDialog150) {

    override fun getLayoutId(): Int = 2131558811

    override fun setupBeforeContent() {
        AnalyticsLogger.instance.logResult("path_show")
    }

    @SuppressLint("SetTextI18n")
    override fun setupAfterContent() {
        // Set up click listeners
        findViewById<AppCompatTextView>(R.id.iv_ok)?.let { view ->
            view.setDefaultThrottledClickListener { dismiss() }
        }

        findViewById<View>(R.id.iv_later)?.let { view ->
            view.setDefaultThrottledClickListener { dismiss() }
        }

        // Each lookup is null-safe, so a missing id skips its setup without failing.
        findViewById<AppCompatTextView>(R.id.tv_path)?.apply {
            text = "/Storage/${Environment.DIRECTORY_DOCUMENTS}/Any Scanner"
            // Enable underline
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            // Needed because the flags assignment above cleared every other paint flag,
            // anti-aliasing included.
            paint.isAntiAlias = true

            setDefaultThrottledClickListener(ClickRouter(this@PathDialog, 7))
        }

    }


}
