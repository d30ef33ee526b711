/*
 * Small function values: map entries become FolderChild.ByKey of their key with the value ignored,
 * folders map to their uuid, and the debug list activity opens DebugPrefs.
 */
package app.sync6

import app.sync.manifest.Folder
import app.sync.manifest.FolderChild
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSyncListActivity

val entryToFolderChild = { (key, _): Map.Entry<String, *> -> FolderChild.ByKey(key) }

val folderUuid = { folder: Folder -> folder.uuid }

val openDebugPrefs: DebugSyncListActivity.() -> Unit = { DebugPrefs.open(this) }
