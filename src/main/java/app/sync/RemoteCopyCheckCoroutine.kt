/*
 * Suspend callback that sets resultRef to whether the given remote id equals localId, overwriting
 * any earlier result.
 */
package app.sync

import app.sync9.Sync3Repositories
import kotlin.jvm.internal.Ref

internal class RemoteCopyCheckCoroutine(
    private val resultRef: Ref.BooleanRef,
    private val localId: String
) : suspend (String, Sync3Repositories) -> Unit {
    override suspend fun invoke(remoteId: String, repos: Sync3Repositories) {
        resultRef.element = remoteId == localId
    }
}
