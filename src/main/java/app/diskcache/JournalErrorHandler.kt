/*
 * An error callback that marks the cache as having errors whenever it gets an IOException.
 */
package app.diskcache

import java.io.IOException
import kotlin.jvm.internal.Lambda

class JournalErrorHandler(
    private val cache: SyncState,
) : Lambda<Unit>(1), Function1<IOException, Unit> {
    override fun invoke(p1: IOException) {
        cache.hasErrors = true
    }

}
