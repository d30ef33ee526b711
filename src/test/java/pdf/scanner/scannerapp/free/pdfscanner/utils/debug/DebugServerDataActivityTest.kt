/*
 * Checks that DebugServerDataActivity renders two remote flags from the ServerConfig singleton as
 * two lines of text, one per flag.
 */
package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import android.widget.TextView
import app.config2.ServerConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.ab.DebugServerDataActivity

// The plain Application: PDFApplication's start-up job reloads the remote config on another thread.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DebugServerDataActivityTest {

    @Test
    fun showsTheServerSwitchesAsRead() {
        // The values are set on the shared config before the activity is built, because the
        // content text is composed during setup; "0" and "1" map to the two different state words
        // in the expected text.
        ServerConfig.get().showRate = "0"
        ServerConfig.get().useAutoFilter = "1"
        val activity = Robolectric.buildActivity(DebugServerDataActivity::class.java).setup().get()
        // Two lines joined by a newline: the rate flag first, the auto-filter flag second.
        assertEquals(
            "线上评分弹窗开关：关\n线上滤镜自动选择开关：开",
            activity.findViewById<TextView>(R.id.content)!!.text.toString()
        )
    }
}
