/*
 * Updates the folder's row by id through the owner's update adapter on the caller's connection,
 * then returns Unit.
 */
package app.ellelor

import ai.file.model.MelbeNo
import androidx.sqlite.SQLiteConnection

class DeleteFolderCall(
    val owner: MelbeNoDaoImpl,
    val folder: MelbeNo,
) : Function1<SQLiteConnection, Any?> {

    override fun invoke(connection: SQLiteConnection): Any? {
        owner.updateAdapter.handle(connection, folder)
        return Unit
    }
}
