/*
 * Builds DebugSettingsView as a dialog over a FragmentActivity and checks that its sw_iosu
 * checkbox toggles AccountCache.debugIosu and the debug_iosu preference together.
 */
package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import android.os.Looper
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.FragmentActivity
import app.data.AccountCache
import app.debug.ui.DebugSettingsView
import app.language.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.R

@RunWith(RobolectricTestRunner::class)
class DebugSettingsViewTest {

    @Test
    fun iosuSwitchStoresTheAccountDebugFlag() {
        AppPreferences.instance = null
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val sheet = DebugSettingsView(host, R.style.BottomSheetDialogStyle)
        // The content is set up before show, and the looper is drained so the dialog is on screen
        // before the checkbox is looked up.
        sheet.initContent()
        sheet.show()
        shadowOf(Looper.getMainLooper()).idle()
        val box = sheet.findViewById<AppCompatCheckBox>(R.id.sw_iosu)!!
        val before = box.isChecked

        box.performClick()

        // Both the cached field and the stored key must change, each compared against the inverted
        // starting state.
        assertEquals(!before, AccountCache.getInstance(host).debugIosu)
        assertEquals(!before, AppPreferences.getInstance(host).prefs.getBoolean("debug_iosu", before))
    }
}
