/*
 * Exercises the general feedback form FeedbackActivity, opened in every test with "rfts" set to 4.
 * The tests cover sending mail, choosing the gallery as photo source, and how photoUris grows when
 * a camera shot or a gallery pick comes back. Each test starts a request, takes its intent from
 * the for-result queue and answers it with receiveResult. Photo picks go through a choice dialog,
 * where choice_positive_view leads to ACTION_GET_CONTENT.
 */
package pdf.scanner.scannerapp.free.pdfscanner.produce.feedback

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import app.dialog.FeedbackDialog
import com.google.android.material.internal.FlowLayout
import java.io.ByteArrayInputStream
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

        // Choosing the first entry in panel_problems adds its tag to the mail; with "rfts" 4 that
        // tag is poor_filter.
        activity.findViewById<FlowLayout>(R.id.panel_problems).getChildAt(0).performClick()
        activity.findViewById<AppCompatEditText>(R.id.et_feedback_content).setText("Pages come out blurry")
        activity.findViewById<View>(R.id.btn_trace).performClick()

        // The mail is started for a result, and the answer further down brings up the thank-you
        // sheet.
        val mail = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.action)
        val text = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // The body is the typed text, two blank lines, then "Tag:" and the tag. The whole body is
        // passed as the assertion message, so a mismatch prints it.
        assertTrue(text, text.startsWith("Pages come out blurry\n\n\nTag:poor_filter"))

        // Back from the mail app, the thank-you sheet closes the screen.
        shadowOf(activity).receiveResult(mail, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as FeedbackDialog).findViewById<View>(R.id.iv_ok)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        // Closing through the thank-you sheet finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun addPhotoSheetPicksFromTheGallery() {
        val intent = Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java).putExtra("rfts", 4)
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()

        activity.findViewById<View>(R.id.iv_feedback_add_photos).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.choice_positive_view).performClick()
        // In the photo source dialog, choice_positive_view leads to the gallery, which is an
        // ACTION_GET_CONTENT request.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun galleryPickThatCannotBeReadAddsNoCopyOfTheCameraPhoto() {
        val intent = Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java).putExtra("rfts", 4)
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()

        // A photo from the camera is attached (as openCamera leaves it, without its FileProvider
        // call, whose root cache would outlive this test).
        activity.photoUri = Uri.parse("content://pdf.scanner.scannerapp.free.pdfscanner.provider/external_cache/IMG1.jpg")
        // A camera capture is started under request code 9018 and answered with RESULT_OK and no
        // data. The activity then attaches photoUri, so the list holds one entry.
        activity.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 9018)
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
        assertEquals(1, activity.photoUris.size)

        // The gallery then returns a picture that cannot be read.
        activity.findViewById<View>(R.id.iv_feedback_add_more_photos).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.choice_positive_view).performClick()
        val gallery = shadowOf(activity).nextStartedActivityForResult.intent
        // No stream is registered for this Uri, so reading it fails.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.cloud.photos/missing/7")))
        // The count stays at one, so a failed gallery read must not add photoUri a second time.
        assertEquals(1, activity.photoUris.size)
    }

    @Test
    fun galleryPhotoWithoutFilePathIsAttached() {
        // FileProvider keeps its path roots in a static cache; each test has a new data folder.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
            .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val intent = Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java).putExtra("rfts", 4)
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
        // A picker Uri whose provider has no "_data" column: the photo is copied, not resolved to a path.
        val picked = Uri.parse("content://picker.test/photo/7")
        // Gives the shadow resolver three bytes to return for the Uri, enough for the copy to
        // succeed.
        shadowOf(activity.contentResolver).registerInputStream(picked, ByteArrayInputStream(byteArrayOf(1, 2, 3)))

        activity.findViewById<View>(R.id.iv_feedback_add_photos).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.choice_positive_view).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picked))

        // One entry means the copied photo was attached.
        assertEquals(1, activity.photoUris.size)
    }
}
