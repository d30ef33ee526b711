/*
 * Runs one write on the given connection, chosen by kind. Kind 0 deletes the folder's row by id
 * through the owner's delete adapter. Any other kind inserts each SyncOperationEntity in the
 * payload without returning ids. Both paths return Unit.
 */
package app.ellelor

import ai.file.model.MelbeNo
import androidx.sqlite.SQLiteConnection
import app.sync2.SyncOperationDaoImpl
import app.sync2.SyncOperationEntity

class FolderWriteCall(
    val kind: Int,
    val owner: Any,
    val payload: Any,
) : Function1<SQLiteConnection, Any?> {

    override fun invoke(connection: SQLiteConnection): Any? {
        when (kind) {
            0 -> {
                (owner as MelbeNoDaoImpl).deleteAdapter.handle(connection, payload as MelbeNo)
            }

            else -> {
                (owner as SyncOperationDaoImpl).insertAdapter.insert(
                    connection,
                    payload as Iterable<SyncOperationEntity>
                )
            }

        }
        return Unit
    }
}
