/*
 * Runs the batch delete through DriveRetry under the client's retry policy, with a request built
 * from the ids and context, and returns the batch result.
 */
package app.drive.sync

import app.ellelor.DeleteFilesRequest
import app.drive2.DriveBatchResult
import com.moloco.sdk.service_locator.r_2
import drive.retry.DriveRetry

suspend fun deleteFilesCoroutine(
    fileIds: List<String>,
    context: r_2,
    driveClient: DriveClient
): DriveBatchResult {
    val result = DriveRetry.withRetry(
        driveClient.retryPolicy,
        DeleteFilesRequest(fileIds, context),
        { deleteBatchCoroutine(driveClient, fileIds) }
    )
    return result
}
