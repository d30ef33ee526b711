package pdf.scanner.scannerapp.free.pdfscanner.guide

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EntranceCrashHandleActivityTest {

    @Test
    fun installButtonOpensThePlayListingAndCloses() {
        val activity = Robolectric.buildActivity(EntranceCrashHandleActivity::class.java).setup().get()
        // The activity shows a platform AlertDialog during setup; the cast fails the test if the
        // latest dialog is of another kind.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs anything the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, next.action)
        assertEquals("market://details?id=" + activity.packageName, next.dataString)
        assertTrue(activity.isFinishing)
    }
}
