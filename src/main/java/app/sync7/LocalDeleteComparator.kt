/*
 * Orders mixed records by a mode fixed at construction: 0 by descending slash count of the path, 1
 * by uuid, 2 by column name, and any other value puts subfolder children ahead of document
 * children.
 */
package app.sync7

import ai.file.model.MelbeNo
import androidx.room.util.TableInfo
import app.sync.manifest.Document
import app.sync.manifest.FolderChild

class LocalDeleteComparator(private val type: Int) : Comparator<Any> {
    /**
     * Both arguments are cast to the mode's type, so a list of the wrong element type throws
     * ClassCastException.
     */
    override fun compare(a: Any, b: Any): Int = when (type) {
        // Deeper paths first
        0 -> compareValues((b as MelbeNo).getPath().count { it == '/' }, (a as MelbeNo).getPath().count { it == '/' })
        1 -> compareValues((a as Document).uuid, (b as Document).uuid)
        2 -> compareValues((a as TableInfo.Column).name, (b as TableInfo.Column).name)
        else -> compareValues(when (a as FolderChild) {
            is FolderChild.SubfolderChild -> 0
            is FolderChild.DocumentChild -> 1
        }, when (b as FolderChild) {
            is FolderChild.SubfolderChild -> 0
            is FolderChild.DocumentChild -> 1
        })
    }
}
