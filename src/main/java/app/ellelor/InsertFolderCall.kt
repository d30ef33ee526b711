/*
 * Inserts or replaces one folder on the caller's connection and returns its row id, which is a
 * newly assigned id when folderId is 0.
 */
package app.ellelor

import ai.file.model.MelbeNo
import androidx.sqlite.SQLiteConnection

class InsertFolderCall(
    val owner: MelbeNoDaoImpl,
    val folder: MelbeNo,
) : Function1<SQLiteConnection, Any?> {

    override fun invoke(connection: SQLiteConnection): Any? {
        val connectionVar = connection
        return owner.insertAdapter.insertAndReturnId(connectionVar, folder)
    }
}
