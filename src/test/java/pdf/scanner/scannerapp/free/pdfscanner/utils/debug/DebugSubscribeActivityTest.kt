package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import app.iap.IapRepo
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DebugSubscribeActivityTest {

    @Test
    fun simulationSwitchTurnsOnTheDebugPurchaseControls() {
        val activity = Robolectric.buildActivity(DebugSubscribeActivity::class.java).setup().get()
        assertFalse(IapRepo.getInstance(activity).isPbIod())

        activity.scIsDebugSub.isChecked = true

        assertTrue(IapRepo.getInstance(activity).isPbIod())
        assertTrue(activity.scIsSub.isEnabled)
    }
}
