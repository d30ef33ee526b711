/*
 * Shows a static sync info screen with a back button and two texts built from string resources
 * with inline styling: part of the first text is coloured red, and a placeholder in the second is
 * replaced by an info icon.
 */
package pdf.scanner.scannerapp.free.pdfscanner.drive

import app.ads2.BaseStatusBarActivity
import app.log.ErrorLogger
import util.CenteredImageSpan
import app.util4.setDefaultThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R
import android.graphics.Color
import android.graphics.drawable.InsetDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

class SyncInfoActivity : BaseStatusBarActivity() {
    override fun getLayoutId() = R.layout.activity_sync_info

    override fun initViews() {}

    override fun initData() {
        findViewById<View>(R.id.action_back).setDefaultThrottledClickListener { onBackPressed() }
        val tvInfoDescription = findViewById<AppCompatTextView>(R.id.tv_info_description)
        tvInfoDescription?.run {
            // Newlines are removed first so the indices match the shown text. start is taken
            // before "<b>" is removed and end after, so after both tags are gone, start to end
            // covers the formerly bold words. Example: "ab<b>cd</b>e" gives start 2, end 4 and
            // "abcde", with "cd" red.
            val originText = getString(R.string.sync_warning).replace("\n", "")
            val start = originText.indexOf("<b>")
            val message = originText.replace("<b>", "")
            val end = message.indexOf("</b>")
            val protectMessage = message.replace("</b>", "")
            val ssb = SpannableString(protectMessage)
            ssb.setSpan(ForegroundColorSpan(Color.parseColor("#FF2A2A")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            text = ssb
        }
        findViewById<AppCompatTextView>(R.id.tv_deleted_info)?.run {
            val text = getString(R.string.deleted_warning)
            try {
                // The two "%s" characters are covered by the icon, inset by px3 on each side, so
                // its bounds are px16 + 2·px3 wide and px16 high. Without a placeholder or icon,
                // or on an exception, the plain text is shown.
                val start = text.indexOf("%s")
                val icon = ContextCompat.getDrawable(this@SyncInfoActivity, R.drawable.ic_info)
                if (start >= 0 && icon != null) {
                    val s = this@SyncInfoActivity.resources.getDimensionPixelSize(R.dimen.px16)
                    val m = this@SyncInfoActivity.resources.getDimensionPixelSize(R.dimen.px3)
                    val drawable = InsetDrawable(icon, m, 0, m, 0)
                    drawable.setBounds(0, 0, s + m * 2, s)
                    val placeholderSpan = CenteredImageSpan(drawable)
                    val ssb = SpannableString(text)
                    ssb.setSpan(placeholderSpan, start, start + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setText(ssb)
                } else {
                    setText(text)
                }
            }catch (e: Exception){
                setText(text)
                ErrorLogger.logError("factvsp", e)
            }
        }
    }
}
