package app.ellelor

import ai.file.model.MelbeNo

/**
 * Folder persistence operations. MelbeNoDaoImpl runs each one synchronously.
 */
interface MelbeNoDao {

    fun getAllFolders(): List<MelbeNo>

    fun upsertFolders(folders: ArrayList<MelbeNo>): List<Long>

    fun deleteFolders(folders: ArrayList<MelbeNo>)

    fun updateFolder(folder: MelbeNo)

    fun insertFolder(melbeNo: MelbeNo): Long

    fun deleteFolder(melbeNo: MelbeNo)
}
