/*
 * Deletes the row matching each given folder's id through the owner's delete adapter on the
 * caller's connection, then returns Unit.
 */
package app.ellelor

import ai.file.model.MelbeNo
import androidx.sqlite.SQLiteConnection

class InsertFoldersCall(
    val owner: MelbeNoDaoImpl,
    val folders: ArrayList<MelbeNo>,
) : Function1<SQLiteConnection, Any?> {

    override fun invoke(connection: SQLiteConnection): Any? {
        val connectionVar = connection
        owner.deleteAdapter.handleMultiple(connectionVar, folders)
        return Unit
    }
}
