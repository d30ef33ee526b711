package pdf.scanner.scannerapp.free.pdfscanner.drive.sync

import androidx.work.Configuration
import androidx.work.WorkManager
import app.sync.SyncManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** MainActivity's automatic backup hands the backup to the upload worker through WorkManager. */
@RunWith(RobolectricTestRunner::class)
class SyncWorkTest {
    @Test
    fun startBackupEnqueuesOnlyTheUploadWorkOnce() {
        val app = RuntimeEnvironment.getApplication()
        // What the startup provider does on a device (Robolectric does not start providers).
        WorkManager.initialize(app, Configuration.Builder().build())
        SyncManager.startBackup(app, false, true)
        SyncManager.startBackup(app, false, true)
        val workManager = WorkManager.getInstance(app)
        assertEquals(1, workManager.getWorkInfosForUniqueWork(SyncManager.UPLOAD_WORK).get().size)
        assertEquals(0, workManager.getWorkInfosForUniqueWork(SyncManager.DOWNLOAD_WORK).get().size)
    }
}
