package app.data

import ai.file.model.MelbeNo

/**
 * Coroutine equivalent of [FileDataRepo.markFoldersEditedByChildRemoval].
 */
suspend fun markFoldersEditedByChildRemoval(
    repo: FileDataRepo,
    paths: Collection<String>
): List<MelbeNo> {
    repo.awaitInitialized()
    // Every folder's edit time is derived from this single base timestamp, then saved one by one.
    val now: Long = nextMonotonicTimestamp()
    val result: List<MelbeNo> = repo.collectAiFolders(paths)

    for (folder in result) {
        folder.setLastEditTime(nextTimestampForFolder(now, folder))
        repo.getFolderDao().update(folder)
    }
    return result
}
