/*
 * Checks the settings screen's rows. The PDF, feedback and translation rows each start their
 * activity, and back finishes the screen. For a user with no purchase, the subscription row is
 * gone and the version row reads "Version 1.0".
 */
package pdf.scanner.scannerapp.free.pdfscanner.home.setting

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.produce.feedback.FeedbackActivity
import pdf.scanner.scannerapp.free.pdfscanner.produce.feedback.TranslationPoorActivity

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    @Test
    fun pdfRowOpensPdfSettingsAndBackCloses() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.setting_pdf).performClick()
        // Each click is checked by reading the class name of the next started activity.
        assertEquals(SettingPDFActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // back closes the settings screen itself rather than starting another screen.
        activity.findViewById<View>(R.id.back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unpaidUserHasNoSubscriptionRowAndTheVersionFeedbackAndTranslationRowsWork() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Nothing was bought: there is no subscription to manage.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.clSubscribeManage).visibility)
        assertEquals("Version 1.0", activity.findViewById<TextView>(R.id.tvVersion).text.toString())

        activity.findViewById<View>(R.id.feedback).performClick()
        // nextStartedActivity consumes one recorded start per call, so the translation check below
        // reads only the second click's intent.
        assertEquals(FeedbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.translation).performClick()
        assertEquals(TranslationPoorActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
