/*
 * Sets resultRef to true only when every uuid in restoredUuids appears in the account's committed
 * remote snapshot, and to false otherwise. restoredUuids must be filled before invoke, as
 * RestoreDocsLambda does with a holder of the same type. A missing or unreadable snapshot counts
 * as not restored.
 */
package app.sync

import app.log.DriveLog
import app.sync9.Sync3Repositories
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import sync.remote.parseCommittedRemoteSnapshot

internal class RestoreCheckLambda(
    private val resultRef: Ref.BooleanRef,
    private val restoredUuids: Ref.ObjectRef<Set<String>>,
) : suspend (String, Sync3Repositories) -> Unit {
    override suspend operator fun invoke(
        accountUuid: String,
        repos: Sync3Repositories,
    ) {
        try {
            val committedSnap = repos.nativeStore.readCommitted(accountUuid)
            if (committedSnap != null) {
                val uuids = restoredUuids.element
                // An empty uuid set yields true, and the snapshot is parsed again for each uuid
                // checked.
                val allPresent =
                    uuids.all { uuid ->
                        parseCommittedRemoteSnapshot(committedSnap.snapshot).docsByUuid.containsKey(
                            uuid
                        )
                    }
                resultRef.element = allPresent
            } else {
                resultRef.element = false
            }
        } catch (e: Exception) {
            // Cancellation is rethrown, so a cancelled coroutine stops instead of being recorded
            // as a failed check.
            if (e is CancellationException) {
                throw e
            }
            DriveLog
            // An unreadable committed snapshot counts as not restored.
            resultRef.element = false
        }
    }
}
