/*
 * Sorts three folders with distinct names, creation times and edit times under three stored sort
 * settings and checks each resulting order. Between settings, the cached settings singleton is
 * cleared so the next sort reads the value just stored.
 */
package app.ai.document

import ai.file.model.MelbeNo
import androidx.appcompat.app.AppCompatActivity
import app.language.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DocumentSortTest {
    /**
     * Each field differs across the three folders, so each key gives its own order: by edit time
     * descending 2, 3, 1; by name a, b, c; by creation time descending 1, 3, 2.
     */
    private val folders = listOf(
        MelbeNo(folderId = 1, displayName = "b", createTime = 30, lastEditTime = 10),
        MelbeNo(folderId = 2, displayName = "c", createTime = 10, lastEditTime = 30),
        MelbeNo(folderId = 3, displayName = "a", createTime = 20, lastEditTime = 20),
    )

    @Test
    fun foldersFollowTheStoredSortFieldAndOrder() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // No stored sort: newest edit first.
        assertEquals(listOf(2L, 3L, 1L), folders.sortDocuments(activity).map { it.folderId })
        // "pi_st" = field * 10 + order: 20 is file name ascending.
        AppPreferences.getInstance(activity).putInt("pi_st", 20, false)
        // Drops the cached AppSettings instance so the next read is built again from the
        // preference just written.
        resetSettings()
        assertEquals(listOf("a", "b", "c"), folders.sortDocuments(activity).map { it.displayName })
        // 11 is creation date descending.
        AppPreferences.getInstance(activity).putInt("pi_st", 11, false)
        resetSettings()
        assertEquals(listOf(1L, 3L, 2L), folders.sortDocuments(activity).map { it.folderId })
    }

    private fun resetSettings() {
        // Clears the static sharedInstance by reflection; Field.set takes a null receiver for a
        // static field.
        val field = app.data.AppSettings::class.java.getDeclaredField("sharedInstance")
        field.isAccessible = true
        field.set(null, null)
    }
}
