/*
 * Checks the wrong-translation report. btn_prompt stays hidden until both et_stream and et_repo
 * hold text, and clicking it starts a multi-attachment mail whose body begins with both texts.
 */
package pdf.scanner.scannerapp.free.pdfscanner.produce.feedback

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.R

@RunWith(RobolectricTestRunner::class)
class TranslationPoorActivityTest {

    @Test
    fun submitSendsEmailWithBothTranslations() {
        // The intent the settings "translation" row builds.
        val intent = Intent(RuntimeEnvironment.getApplication(), TranslationPoorActivity::class.java)
        val activity = Robolectric.buildActivity(TranslationPoorActivity::class.java, intent).setup().get()
        val submit = activity.findViewById<View>(R.id.btn_prompt)

        activity.findViewById<AppCompatEditText>(R.id.et_stream).setText("Ajustes")
        // With only et_stream filled, the button must still be GONE.
        assertEquals(View.GONE, submit.visibility)
        activity.findViewById<AppCompatEditText>(R.id.et_repo).setText("Configuracion")
        // Filling et_repo as well makes it VISIBLE.
        assertEquals(View.VISIBLE, submit.visibility)
        submit.performClick()

        // This mail is read from the plain start queue, not the for-result one used by the general
        // feedback form.
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.action)
        val text = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // The wrong text comes first and the correct one on the next line.
        assertTrue(text, text.startsWith("Wrong translation: Ajustes\nCorrect translation: Configuracion"))
    }
}
