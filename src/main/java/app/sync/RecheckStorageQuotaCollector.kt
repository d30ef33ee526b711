/*
 * Invoking it stores the given value in the caller's shared holder, replacing any earlier value.
 */
package app.sync

import app.sync9.Sync3Repositories
import kotlin.jvm.internal.Ref

private class RecheckStorageQuotaCollector(
    private val holder: Ref.ObjectRef<String>,
) {
    suspend fun invoke(value: String, repositories: Sync3Repositories) {
        holder.element = value
    }
}
