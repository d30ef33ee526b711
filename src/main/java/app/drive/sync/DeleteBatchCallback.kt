/*
 * Records how one queued Drive delete ended by adding its id to a completed or a failed set. Many
 * callbacks share these two sets.
 */
package app.drive.sync

import com.google.api.client.googleapis.batch.json.JsonBatchCallback
import com.google.api.client.http.HttpHeaders
import com.google.api.client.googleapis.json.GoogleJsonError
import java.util.LinkedHashSet

class DeleteBatchCallback(
    private val completedIds: LinkedHashSet<String>,
    private val id: String,
    private val failedIds: LinkedHashSet<String>,
) : JsonBatchCallback<Void>() {

    override fun onFailure(data: GoogleJsonError?, responseHeaders: HttpHeaders?) {
        // A file that no longer exists counts as deleted.
        if (data?.code == 404) {
            completedIds.add(id)
        } else {
            failedIds.add(id)
        }
    }

    /**
     * Delete has no response body, so success only records the id.
     */
    override fun onSuccess(data: Void?, responseHeaders: HttpHeaders?) {
        completedIds.add(id)
    }
}
