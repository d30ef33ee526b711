/*
 * Rewrites any folder, document or file display name that FileUtils.validateFileName does not rate
 * 1 to its sanitized form and saves each changed row through its own DAO. Empty names are left
 * alone, and the objects in the copies are the repository's own, so names change in memory too.
 */
package app.data

import app.log.ErrorLogger
import app.language.FileUtils

class RetrofitFileNameJob(private val fr: FileDataRepo) : Runnable {

    override fun run() {
        try {
            val folders = fr.aiFolders.copyWithoutNulls()
            for (i in 1 until folders.size) {
                val folder = folders[i]
                if (folder.displayName.isEmpty()) continue
                if (FileUtils.validateFileName(folder.displayName) != 1) {
                    folder.displayName = FileUtils.sanitizeFileName(folder.displayName)
                    fr.folderDao.updateFolder(folder)
                }
            }
            val documents = fr.aiDocuments.copyWithoutNulls()
            for (i in documents.indices) {
                val document = documents[i]
                if (document.displayName.isEmpty()) continue
                if (FileUtils.validateFileName(document.displayName) != 1) {
                    document.displayName = FileUtils.sanitizeFileName(document.displayName)
                    fr.documentDao.update(documents[i])
                }
            }
            val files = fr.aiFiles.copyWithoutNulls()
            for (i in files.indices) {
                val aiFile = files[i]
                if (aiFile.displayName.isEmpty()) continue
                if (FileUtils.validateFileName(aiFile.displayName) != 1) {
                    aiFile.displayName = FileUtils.sanitizeFileName(aiFile.displayName)
                    fr.fileDao.update(files[i])
                }
            }
        } catch (t: Throwable) {
            // One failure stops the whole pass; rows already updated stay saved and the rest are
            // not checked.
            ErrorLogger.logError("fdrrfn", t)
        }
    }
}
