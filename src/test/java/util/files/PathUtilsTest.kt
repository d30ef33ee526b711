/*
 * Checks that PathUtils builds repeatable UUIDs from a kind and a path, and joins a directory to a
 * file name.
 */
package util.files

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class PathUtilsTest {
    @Test
    fun uuidIsStableAndKeepsKindAndPathApart() {
        assertEquals(PathUtils.toUuid("doc", "a/b"), PathUtils.toUuid("doc", "a/b"))
        // Moving one character between kind and path must change the UUID, so the two are not
        // simply concatenated.
        assertNotEquals(PathUtils.toUuid("ab", "c"), PathUtils.toUuid("a", "bc"))
    }

    @Test
    fun joinPathSkipsEmptyDirectory() {
        assertEquals("f.jpg", PathUtils.joinPath("", "f.jpg"))
        assertEquals("d/f.jpg", PathUtils.joinPath("d", "f.jpg"))
    }
}
