package pdf.scanner.scannerapp.free.pdfscanner.guide

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class EntranceCrashHandleActivityTest {

    @Test
    fun noticeOffersReinstallFromPlay() {
        val activity = Robolectric.buildActivity(EntranceCrashHandleActivity::class.java).setup().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Install", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("market://details?id=${activity.packageName}", started.dataString)
        assertTrue(activity.isFinishing)
    }
}
