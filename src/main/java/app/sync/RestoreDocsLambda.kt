/*
 * Replaces the set in restoredUuids with the failed ids that the state store holds for the
 * account.
 */
package app.sync

import app.sync9.Sync3Repositories
import kotlin.jvm.internal.Ref

internal class RestoreDocsLambda(
    private val restoredUuids: Ref.ObjectRef<Set<String>>,
) : suspend (String, Sync3Repositories) -> Unit {
    override suspend operator fun invoke(
        accountUuid: String,
        repos: Sync3Repositories,
    ) {
        val failed = repos.stateStore.getFailedIds(accountUuid)
        restoredUuids.element = failed
    }
}
