/*
 * Deletes the pending file rows, the identity document, each document in the move list and any
 * stale documents through the repository's DAOs, then upserts the stale folders, in that order and
 * on the calling thread. Stale folders are written back rather than deleted.
 */
package app.data

import ai.file.model.AiDocument
import ai.file.model.AiFile
import ai.file.model.MelbeNo

private class MoveAiFilesCoroutine(
    private val pendingFiles: ArrayList<AiFile>,
    private val repo: FileDataRepo,
    private val identityFile: AiDocument,
    private val aiFilesToMove: List<AiDocument>,
    private val staleFiles: ArrayList<AiDocument>,
    private val staleFolders: ArrayList<MelbeNo>,
) {
    fun run(
    ) {
        // Each bulk call is skipped for an empty list, so no empty delete or upsert reaches the
        // DAO.
        if (pendingFiles.isNotEmpty()) {
            repo.fileDao.deleteAll(pendingFiles)
        }

        repo.documentDao.delete(identityFile)
        aiFilesToMove.forEach { aiDocument ->
            repo.documentDao.delete(aiDocument)
        }

        if (staleFiles.isNotEmpty()) {
            repo.documentDao.deleteAll(staleFiles)
        }

        if (staleFolders.isNotEmpty()) {
            repo.folderDao.upsertFolders(staleFolders)
        }
    }
}
