package share

import android.content.Intent
import app.log.ErrorLogger
import app.share2.ShareAppInfo
import kotlinx.coroutines.CoroutineScope

/**
 * Sends the helper's text to the chosen app (its package, else the system chooser). [file], when
 * given, is attached as well.
 */
fun ClickShareTextFileCoroutine(
    helper: SharePdfHelper,
    app: ShareAppInfo?,
    file: java.io.File?
): suspend CoroutineScope.() -> Unit = {
    val content = helper.text.orEmpty()
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, content)
        if (file != null) {
            putExtra(Intent.EXTRA_STREAM, helper.getFileUri(file))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
    try {
        if (app != null && app.appPackage.isNotEmpty()) {
            send.setPackage(app.appPackage)
            helper.activity.startActivity(send)
        } else {
            helper.activity.startActivity(Intent.createChooser(send, null))
        }
    } catch (e: Exception) {
        ErrorLogger.logError("cstfc", e)
    }
    helper.onShareFinished()
}
