package app.data

import ai.file.model.MelbeNo

/**
 * Function object that looks up a folder by its path through the repository.
 */
class ParentFolderLookup(private val repo: FileDataRepo) : (String) -> MelbeNo? {
    /**
     * Lets the repository's path lookup be passed wherever a (String) -> MelbeNo? is expected.
     */
    override fun invoke(path: String): MelbeNo? {
        return repo.findFolderByPath(path)
    }
}
