/*
 * Signs in against the Drive server replacement and uses the Drive client to create a folder with
 * one 11-byte file in it. The repository the factory builds for the account must then report 11
 * used bytes. After sign-out, asking for the credential throws AccountUnavailableException.
 */
package app.sync9

import android.app.Activity
import app.auth.DriveAuthHelper
import com.google.api.client.http.ByteArrayContent
import com.google.api.services.drive.model.File
import driveserver.DriveServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pdf.scanner.scannerapp.free.pdfscanner.drive.DriveServerRule
import pdf.scanner.scannerapp.free.pdfscanner.drive.signInWithoutScreen

/** The Drive repository of the signed-in account, built by the factory against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class SyncRepositoryFactoryTest {
    @get:Rule
    val drive = DriveServerRule()

    @Test
    fun usedBytesOfStoredAccountThenSignOutMakesAccountUnavailable() = runBlocking {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val account = signInWithoutScreen(activity)

        val service = GoogleDriveService.get(activity)
        // The file created below is placed in this folder through its id.
        val folder = service.files().create(File().setName("PDF Scanner").setMimeType(DriveServer.FOLDER_MIME)).execute().id
        service.files().create(File().setName("p1.jpg").setParents(listOf(folder)), ByteArrayContent("image/jpeg", ByteArray(11))).execute()

        // The only stored file is 11 bytes, so the used bytes come to 11.
        assertEquals(11L, SyncRepositoryFactory.createRepository(activity, account.id).calculateUsedBytes())

        DriveAuthHelper.signOut(activity)
        assertThrows(app.sync.errors.AccountUnavailableException::class.java) {
            GoogleDriveService.getGoogleAccountCredential(activity)
        }
        // Makes the runBlocking body end in Unit rather than in assertThrows's returned exception,
        // as a JUnit test method must return void.
        Unit
    }
}
