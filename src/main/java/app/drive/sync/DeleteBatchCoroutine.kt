/*
 * Deletes files in one Drive batch request, queuing each delete with its own callback. The
 * callbacks fill shared deleted and failed sets, which go into the returned result with the
 * requested ids.
 */
package app.drive.sync

import app.drive2.DriveBatchResult
import java.util.LinkedHashSet

suspend fun deleteBatchCoroutine(
    driveClient: DriveClient,
    fileIds: List<String>
): DriveBatchResult {
    val result = driveClient.drive().let { service ->
        val deletedIds = LinkedHashSet<String>()
        val failedIds = LinkedHashSet<String>()
        val batch = service.batch()
        fileIds.forEach { fileId ->
            service.files().delete(fileId).queue(
                batch,
                DeleteBatchCallback(
                    completedIds = deletedIds,
                    id = fileId,
                    failedIds = failedIds
                )
            )
        }
        // The callbacks run during execute, so both sets are complete only after it returns.
        batch.execute()
        DriveBatchResult(
            requestedIds = LinkedHashSet(fileIds),
            completedIds = deletedIds,
            failedIds = failedIds
        )
    }
    return result
}
