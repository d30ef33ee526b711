package app.sync10

import java.util.concurrent.ConcurrentHashMap

/**
 * The Drive files known to belong to the signed-in owner, kept across rounds of one account and
 * cleared when the account signs out.
 */
class FileOwnershipTracker {
    @Volatile
    var ownerId: String = ""

    @Volatile
    var ownerEmail: String = ""

    val ownedFileIds: MutableSet<String> = ConcurrentHashMap.newKeySet()
}
