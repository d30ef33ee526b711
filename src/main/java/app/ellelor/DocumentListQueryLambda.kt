/*
 * Wraps the DAO's batch insert as a function of a connection, inserting the captured documents and
 * returning their ids.
 */
package app.ellelor

import ai.file.model.AiDocument
import androidx.sqlite.SQLiteConnection

class DocumentListQueryLambda(
    private val dao: AiDocumentDaoImpl,
    private val documents: ArrayList<AiDocument>,
) : (Any) -> Any? {

    override operator fun invoke(value: Any): Any? {
        return dao.insertAdapter.insertAndReturnIdsList(value as SQLiteConnection, documents)
    }
}
