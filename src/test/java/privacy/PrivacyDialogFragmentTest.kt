/*
 * Shows PrivacyDialogFragment over SettingPDFActivity and checks that tapping agree calls the
 * MainActivity.Callback with true and removes the dialog.
 */
package privacy

import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.home.setting.SettingPDFActivity

@RunWith(RobolectricTestRunner::class)
class PrivacyDialogFragmentTest {

    @Test
    fun agreeReportsToTheHomeScreenAndCloses() {
        val activity = Robolectric.buildActivity(SettingPDFActivity::class.java).setup().get()
        // Starts as null so the test can tell no call apart from a call with false.
        var reported: Boolean? = null
        val dialog = PrivacyDialogFragment()
        dialog.callback = object : MainActivity.Callback {
            override fun onPrivacyDialogShown(show: Boolean) {
                reported = show
            }
        }
        dialog.showDialog(activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()

        dialog.requireView().findViewById<View>(R.id.policy_agree).performClick()
        // The dismissal runs through the main looper, so the looper is drained before isAdded is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(true, reported)
        assertFalse(dialog.isAdded)
    }
}
