/*
 * Predicate reporting whether a document uuid is in blockedDocUuids; later changes to that set are
 * seen.
 */
package app.sync5

internal class ContainsFunction(
    private val blockedDocUuids: HashSet<String>,
) : (String) -> Boolean {
    override fun invoke(docUuid: String): Boolean = docUuid in blockedDocUuids
}
