package app.ellelor

import ai.file.model.AiDocument
import androidx.sqlite.SQLiteConnection
import sync.remote.RemoteRecord

/**
 * Branch 0 needs an AiDocumentDaoImpl owner and returns the new row id as a Long. Any other branch
 * returns a Boolean.
 */
class DocumentQueryLambda(
    // 0: insert a document and return its id; otherwise: check whether a uuid is already known
    private val branch: Int,
    private val owner: Any,
    private val payload: Any,
) : (Any) -> Any? {

    override operator fun invoke(value: Any): Any? = when (branch) {
        0 -> (owner as AiDocumentDaoImpl).insertAdapter.insertAndReturnId(
            value as SQLiteConnection,
            payload as AiDocument
        )

        else -> (owner as RemoteRecord).docsByUuid.containsKey(value as String) ||
            (payload as HashSet<*>).contains(value)
    }
}
