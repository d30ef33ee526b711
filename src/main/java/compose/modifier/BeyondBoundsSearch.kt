/*
 * Runs BlobIndex.searchBeyondBounds with the stored nodes, direction and callback. It returns null
 * instead of false when the argument's a() is true, and otherwise returns the search result.
 */
package compose.modifier

class BeyondBoundsSearch(
    val startNode: RestoreRecord,
    val destinationNode: RestoreRecord,
    val direction: Int,
    val callback: SearchCallback
) : Function1<p0.c_2.a_2, Boolean?> {

    override fun invoke(searchBeyondBounds: p0.c_2.a_2): Boolean? {
        val result: Boolean = BlobIndex.searchBeyondBounds(startNode, destinationNode, direction, callback)
        if (!result && searchBeyondBounds.a()) {
            return null
        }
        return result
    }
}
