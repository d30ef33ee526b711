/*
 * Shows FullScreenDebugDialog over a FragmentActivity, taps its root view and checks that a
 * DebugInfoSheet opens with the remote config readout.
 */
package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.debug.ui.DebugInfoSheet
import app.debug.ui.FullScreenDebugDialog
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.R

@RunWith(RobolectricTestRunner::class)
class FullScreenDebugDialogTest {

    @Test
    fun tapOpensTheRemoteConfigReadout() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = FullScreenDebugDialog()
        dialog.showDialog(host.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()

        // The tap lands on the dialog's root view; the sheet is added by a transaction, so the
        // looper is drained again before the lookup.
        dialog.requireView().performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The cast fails if no fragment was added under the DebugInfoSheet tag.
        val sheet = host.supportFragmentManager.findFragmentByTag("DebugInfoSheet") as DebugInfoSheet
        val text = sheet.requireView().findViewById<TextView>(R.id.tv_Message)!!.text.toString()
        // Only the first line of the readout is fixed; the text is passed as the message so a
        // failure prints all of it.
        assertTrue(text, text.startsWith("isShowRateUsType = 1\n"))
    }
}
