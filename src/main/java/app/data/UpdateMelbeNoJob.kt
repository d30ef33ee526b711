/*
 * Saves a folder copy with the new edit time first; only when that succeeds are the folder and its
 * parent stamped in memory and the folder's files synced.
 */
package app.data

import app.log.ErrorLogger
import ai.file.model.MelbeNo

class UpdateMelbeNoJob(
    private val folder: MelbeNo,
    private val timestamp: Long,
    private val parent: MelbeNo,
    private val fr: FileDataRepo
) : Runnable {

    override fun run() {
        try {
            fr.folderDao.insertFolder(folder.copy(lastEditTime = timestamp))
        } catch (t: Throwable) {
            ErrorLogger.logError("fdruaf", t)
            return
        }
        folder.lastEditTime = timestamp
        parent.lastEditTime = timestamp
        fr.syncFolderFiles(fr.context, folder)
    }
}
