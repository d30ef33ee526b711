package app.drive.sync

import com.google.api.client.googleapis.json.GoogleJsonError
import java.util.LinkedHashSet

class DeleteBatchCallback(
    private val completedIds: LinkedHashSet<String>,
    private val id: String,
    private val failedIds: LinkedHashSet<String>,
) : u9.a_2<Void>() {

    /**
     * Runs for a delete that failed inside the batch.
     */
    override fun a(data: GoogleJsonError?) {
        // A file that no longer exists counts as deleted.
        if (data?.code == 404) {
            completedIds.add(id)
        } else {
            failedIds.add(id)
        }
    }

    override fun onSuccess(data: Void?) {
        completedIds.add(id)
    }
}
