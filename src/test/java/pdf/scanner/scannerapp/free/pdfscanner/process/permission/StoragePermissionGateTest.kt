/*
 * Checks that the storage-permission settings screen does not stay open once image-media read
 * access is already granted. The permission is granted before the activity is built, and setup
 * alone must start MainActivity and finish the screen.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.permission

import android.Manifest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.permission.activity.StoragePermissionToSettingActivity

@RunWith(RobolectricTestRunner::class)
class StoragePermissionGateTest {

    @Test
    fun grantedAccessReturnsHome() {
        // The grant has to come before buildActivity, because the assertions follow setup with no
        // further action, so setup itself must see the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = Robolectric.buildActivity(StoragePermissionToSettingActivity::class.java).setup().get()

        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
