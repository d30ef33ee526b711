/*
 * Debug screen that turns two server configuration values into a two-line text and shows it in the
 * layout's text view; the text is built once in initData and is not refreshed afterward.
 */
package pdf.scanner.scannerapp.free.pdfscanner.utils.debug.ab

import android.widget.TextView
import app.ads2.BaseStatusBarActivity
import app.config2.ServerConfig
import pdf.scanner.scannerapp.free.pdfscanner.R

class DebugServerDataActivity : BaseStatusBarActivity() {
    override fun getLayoutId(): Int {
        return R.layout.layout_common_textview
    }

    override fun initViews() {}
    override fun initData() {
        val stringBuilder = StringBuilder()
        val instance = ServerConfig.Companion
        // Any showRate other than exactly "0" picks the first label, so an unexpected value falls
        // into that branch; useAutoFilter below works the other way and needs exactly "1".
        if (instance.get().showRate != "0") {
            stringBuilder.append("\u7ebf\u4e0a\u8bc4\u5206\u5f39\u7a97\u5f00\u5173\uff1a\u5f00")
        } else {
            stringBuilder.append("\u7ebf\u4e0a\u8bc4\u5206\u5f39\u7a97\u5f00\u5173\uff1a\u5173")
        }
        stringBuilder.append("\n")
        if (instance.get().useAutoFilter == "1") {
            stringBuilder.append("\u7ebf\u4e0a\u6ee4\u955c\u81ea\u52a8\u9009\u62e9\u5f00\u5173\uff1a\u5f00")
        } else {
            stringBuilder.append("\u7ebf\u4e0a\u6ee4\u955c\u81ea\u52a8\u9009\u62e9\u5f00\u5173\uff1a\u5173")
        }
        findViewById<TextView>(R.id.content)!!.text = stringBuilder
    }
}
