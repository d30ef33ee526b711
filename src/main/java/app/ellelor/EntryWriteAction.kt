/*
 * Runs the DAO's update adapter for one captured AiDocument on the connection passed in, and
 * returns Unit.
 */
package app.ellelor

import ai.file.model.AiDocument
import androidx.sqlite.SQLiteConnection

class EntryWriteAction(val cache: AiDocumentDaoImpl, val entry: AiDocument) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        val _connection = p1 as SQLiteConnection
        cache.updateAdapter.handle(_connection, entry)
        return Unit
    }
}
