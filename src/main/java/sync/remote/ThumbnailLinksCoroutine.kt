/*
 * Starts one async lookup per drive ID at the same time and gathers the results into a map keyed
 * by ID, in the set's iteration order, keeping only entries with a non-empty link.
 */
package sync.remote

import app.drive.http.HttpStatusException
import app.sync.errors.recordException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun RemoteRecordManager.fetchThumbnailLinks(
    driveIds: Set<String>
): Map<String, String> = coroutineScope {
    driveIds.map { driveId ->
        async {
            // The release in finally matches each acquire, even when the lookup throws.
            RemoteRecordManager.LOG.acquire()
            try {
                try {
                    val link = driveClient.listChildren(driveId)
                    driveId to link
                } catch (e: HttpStatusException) {
                    // Other HTTP errors are rethrown here and bypass the generic catch below, so
                    // they are not recorded, and any failure cancels the whole scope.
                    if (e.statusCode != 404) {
                        throw e
                    }
                    // A missing file yields an empty link, which is filtered out below
                    driveId to ""
                } catch (e: Exception) {
                    recordException(e)
                    throw e
                }
            } finally {
                RemoteRecordManager.LOG.release()
            }
        }
    }.awaitAll().filter { it.second.isNotEmpty() }.toMap(LinkedHashMap())
}
