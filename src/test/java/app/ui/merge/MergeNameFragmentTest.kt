/*
 * Opens MergeNameFragment as a dialog with a starting name and one name already in use. It then
 * enters three rejected names in turn, tapping the confirm view each time, and checks the error
 * text shown for each: blank, already taken, and "..".
 */
package app.ui.merge

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MergeNameFragmentTest {

    @Test
    fun renameShowsTheErrorOfEachRejectedName() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MergeNameFragment()
        fragment.initialName = "Merged"
        fragment.displayNames.add("Taken")
        fragment.showDialog(activity.supportFragmentManager)
        // Idling the main looper lets the dialog's view be created before requireView is called.
        shadowOf(Looper.getMainLooper()).idle()
        // Each performClick on this view below submits whatever inputField holds at that moment.
        val ok = fragment.requireView().findViewById<View>(2131363388)

        fragment.inputField!!.setText("   ")
        ok.performClick()
        // A name of spaces only counts as empty.
        assertEquals("Name can't be empty", fragment.emptyView!!.text.toString())

        fragment.inputField!!.setText("Taken")
        ok.performClick()
        assertEquals("Name already exists", fragment.emptyView!!.text.toString())

        fragment.inputField!!.setText("..")
        ok.performClick()
        assertEquals("Invalid name", fragment.emptyView!!.text.toString())
    }
}
