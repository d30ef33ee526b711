/*
 * A suspend callback that stores the account id and repositories it receives in a shared
 * reference.
 */
package app.sync

import app.sync9.Sync3Repositories
import kotlin.jvm.internal.Ref

internal class CurrentAccountRemoteCopyLambda(
    private val resultRef: Ref.ObjectRef<Pair<String, Sync3Repositories>?>,
) : suspend (String, Sync3Repositories) -> Unit {
    override suspend fun invoke(
        googleId: String,
        repositories: Sync3Repositories,
    ) {
        // Each call overwrites the earlier pair.
        resultRef.element = googleId to repositories
    }
}
