/*
 * Waits until the repository is initialized, then returns the folders matching the given relative
 * paths.
 */
package app.data

import ai.file.model.MelbeNo

/**
 * Coroutine equivalent of [FileDataRepo.findParentFoldersForLocalOnlyRemoval].
 */
suspend fun findParentFoldersForLocalOnlyRemoval(
    repo: FileDataRepo,
    paths: Collection<String>
): List<MelbeNo> {
    repo.awaitInitialized()
    return repo.getFoldersByRelativePaths(paths)
}
