package pdf.scanner.scannerapp.free.pdfscanner.produce.feedback

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import app.dialog.FeedbackDialog
import com.google.android.material.internal.FlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pdf.scanner.scannerapp.free.pdfscanner.R

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {

    @Test
    fun submitSendsEmailWithTextAndTag() {
        // The intent FeedbackHelper.openFeedback builds for the settings entry.
        val intent = Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java).putExtra("rfts", 4)
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()

        activity.findViewById<FlowLayout>(R.id.panel_problems).getChildAt(0).performClick()
        activity.findViewById<AppCompatEditText>(R.id.et_feedback_content).setText("Pages come out blurry")
        activity.findViewById<View>(R.id.btn_trace).performClick()

        val mail = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.action)
        val text = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("Pages come out blurry\n\n\nTag:poor_filter"))

        // Back from the mail app, the thank-you sheet closes the screen.
        shadowOf(activity).receiveResult(mail, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as FeedbackDialog).findViewById<View>(R.id.iv_ok)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun addPhotoSheetPicksFromTheGallery() {
        val intent = Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java).putExtra("rfts", 4)
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()

        activity.findViewById<View>(R.id.iv_feedback_add_photos).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.choice_positive_view).performClick()
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }
}
