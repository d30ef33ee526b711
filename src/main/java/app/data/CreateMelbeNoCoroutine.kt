/*
 * Creates a subfolder under a parent folder, stored on disk under a MonotonicClock stamp and shown
 * under folderName. The directory is made first. The row is inserted only when mkdir succeeds, and
 * only when the insert succeeds is the folder linked into the parent and repository lists and
 * synced.
 */
package app.data

import ai.file.model.MelbeNo
import android.content.Context
import app.log.ErrorLogger
import app.time.MonotonicClock
import java.io.File

suspend fun FileDataRepo.createMelbeNoCoroutine(
    parentFolder: MelbeNo,
    folderName: String,
    context: Context
): MelbeNo {
    val now = System.currentTimeMillis().let { if (it > MonotonicClock.lastTimestamp) { MonotonicClock.lastTimestamp = it; it } else { MonotonicClock.lastTimestamp++; MonotonicClock.lastTimestamp } }
    val newFolder = MelbeNo(
        createTime = now,
        displayName = folderName,
        dirPath = parentFolder.getPath(),
        fileName = now.toString(),
        lastEditTime = now
    )
    val fullPath = newFolder.getFullPath(context)
    val newDir = java.io.File(fullPath)
    // If mkdir fails, for example because the directory already exists, the folder object is
    // returned without being inserted or registered.
    if (newDir.mkdir()) {
        try {
            newFolder.ensureFolderUuid()
            newFolder.folderId = folderDao.insertFolder(newFolder)
        } catch (e: Throwable) {
            ErrorLogger.logError("fdrcnaf", e)
            // Remove the new directory again when its row could not be stored.
            try { newDir.delete() } catch (_: Throwable) {}
            // The folder returned here has no folderId from the database.
            return newFolder
        }
        parentFolder.melbeNoList.add(newFolder)
        aiFolders.add(newFolder)
        touchParentOfFolder(newFolder)
        syncFolderFiles(context, newFolder)
    }
    return newFolder
}
