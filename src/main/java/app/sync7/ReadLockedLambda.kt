/*
 * Reads all folders, documents and files from the manager's database and returns them as one
 * Triple, in that order.
 */
package app.sync7

class ReadLockedLambda(val manager: LocalRecordManager) :
    suspend () -> Triple<List<*>, List<*>, List<*>> {
    override suspend fun invoke(): Triple<List<*>, List<*>, List<*>> {
        val database = manager.database
        return Triple(
            database.getFolderDao().getAllFolders(),
            database.getDocDao().getAll(),
            database.getFileDao().getAll()
        )
    }
}
