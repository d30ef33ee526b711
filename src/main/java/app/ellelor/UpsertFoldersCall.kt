/*
 * Inserts or replaces each folder on the caller's connection and returns their row ids in list
 * order. Any transaction comes from the caller.
 */
package app.ellelor

import ai.file.model.MelbeNo
import androidx.sqlite.SQLiteConnection

class UpsertFoldersCall(
    val owner: MelbeNoDaoImpl,
    val folders: ArrayList<MelbeNo>,
) : Function1<SQLiteConnection, Any?> {

    override fun invoke(connection: SQLiteConnection): Any? {
        val connectionVar = connection
        return owner.insertAdapter.insertAndReturnIdsList(connectionVar, folders)
    }
}
