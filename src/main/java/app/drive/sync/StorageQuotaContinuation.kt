/*
 * Reads the account's storage quota under the Drive mutex through a bounded availability call and
 * maps it to DriveStorageQuota.
 */
package app.drive.sync

import app.drive2.DriveStorageQuota
import com.google.api.services.drive.model.About

private const val STORAGE_QUOTA_FIELDS = "storageQuota(limit, usage, usageInDrive)"

suspend fun DriveClient.storageQuotaContinuation(): DriveStorageQuota = driveMutex.withLock2("storageQuota") {
    val drive = drive()
    // A null quota makes error throw IllegalStateException.
    val quota = DriveHttpUtils.runBoundedDriveAvailabilityCall(20000L) {
        drive.about()
            .get()
            .setFields(STORAGE_QUOTA_FIELDS)
            .execute()
            .storageQuota
    } as About.StorageQuota? ?: error("sync3 drive storage quota missing")
    // A missing usageInDrive counts as 0, total usage falls back to that figure, and limit stays
    // null when absent.
    val used = quota.usageInDrive ?: 0L
    DriveStorageQuota(
        driveUsage = used,
        quotaUsage = quota.usage ?: used,
        limit = quota.limit
    )
}
