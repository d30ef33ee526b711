/*
 * Waits for repository initialization, then gives each folder found for the paths a new edit time
 * derived from one shared clock reading, and saves it.
 */
package app.data

import ai.file.model.MelbeNo
import app.time.MonotonicClock

/**
 * Coroutine equivalent of [FileDataRepo.markFoldersEditedByChildRemoval].
 */
suspend fun markFoldersEditedByChildRemoval(
    repo: FileDataRepo,
    paths: Collection<String>
): List<MelbeNo> {
    repo.awaitInitialized()
    val now: Long = MonotonicClock.nowMillis()
    val result: List<MelbeNo> = repo.getFoldersByRelativePaths(paths)

    for (folder in result) {
        folder.lastEditTime = nextTimestampForFolder(now, folder)
        repo.folderDao.updateFolder(folder)
    }
    return result
}
