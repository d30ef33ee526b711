/*
 * Checks that ShareHelper.startShare launches its share intent for a result, with the request code
 * passed in, in two ways. With no app picked, it wraps a single-file ACTION_SEND in a chooser that
 * leaves out the listed components. With an app picked, the launched intent still carries the send
 * intent under EXTRA_INTENT, but that send intent is an ACTION_SEND_MULTIPLE addressed straight to
 * the app, and no exclusion list is set. Both cases read the launched intent back through
 * Robolectric's shadow of the activity, so startShare must finish inside runBlocking before the
 * assertions run.
 */
package app.share

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import androidx.core.content.FileProvider
import app.share2.ShareAppInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareHelperTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Writes a three-byte file under filesDir/user_file/share, creating the folders first, and
     * returns it with its content uri. getUriForFile resolves the path against the provider's
     * configured roots, so the file has to sit in a folder that provider serves.
     */
    private fun sharedPdf(): Pair<File, Uri> {
        val file = File(activity.filesDir, "user_file/share/Doc.pdf").apply {
            parentFile!!.mkdirs()
            writeBytes(byteArrayOf(1, 2, 3))
        }
        // The app's FileProvider ("<package>.provider") serves the share folder
        return file to FileProvider.getUriForFile(activity, activity.packageName + ".provider", file)
    }

    @Test
    fun sharesOnePdfThroughAChooserThatLeavesOutTheAppItself() {
        val (file, uri) = sharedPdf()
        // Only the class name is given here; the package of this component comes from the
        // activity.
        val self = ComponentName(activity, "pdf.scanner.scannerapp.free.pdfscanner.guide.PDFLoadSplashActivity")
        runBlocking {
            ShareHelper.startShare(activity, arrayListOf(file), arrayListOf<Parcelable>(uri), null, null,
                "application/pdf", 8957, arrayListOf(self))
        }
        // nextStartedActivityForResult holds the intent and request code that startShare passed to
        // startActivityForResult, so the 8957 given above must come back unchanged.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(8957, started.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        @Suppress("DEPRECATION")
        assertArrayEquals(arrayOf<Parcelable>(self), started.intent.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS))
        @Suppress("DEPRECATION")
        val send = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        @Suppress("DEPRECATION")
        assertEquals(uri, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // The subject is the shared file's own name, Doc.pdf here.
        assertEquals("Doc.pdf", send.getStringExtra(Intent.EXTRA_SUBJECT))
        // Without this read grant the receiving app could not open the content uri.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun aPickedAppGetsTheFilesDirectlyWithoutExclusions() {
        // (FileProvider caches its roots per process, so this case uses plain file uris)
        val file = File(activity.filesDir, "a.pdf")
        val file2 = File(activity.filesDir, "b.pdf")
        val uri = Uri.fromFile(file)
        val uri2 = Uri.fromFile(file2)
        val app = ShareAppInfo(appPackage = "com.example.mail", appLauncherName = "com.example.mail.Compose")
        runBlocking {
            ShareHelper.startShare(activity, arrayListOf(file, file2), arrayListOf<Parcelable>(uri, uri2), null, app,
                "application/pdf", 8957, arrayListOf(ComponentName(activity, "x.Y")))
        }
        val started = shadowOf(activity).nextStartedActivityForResult
        // An exclusion list passed together with a picked app is not put on the intent.
        assertNull(started.intent.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS))
        @Suppress("DEPRECATION")
        val send = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        // The picked app's package and launcher name become the send intent's explicit component.
        assertEquals(ComponentName("com.example.mail", "com.example.mail.Compose"), send.component)
    }
}
