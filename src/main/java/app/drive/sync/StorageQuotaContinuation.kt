package app.drive.sync

import app.drive2.DriveStorageQuota

suspend fun DriveClient.storageQuotaContinuation(): DriveStorageQuota = driveMutex.withLock2("storageQuota") {
    val drive = drive()
    val quota = runWithTimeout(20000L) {
        drive.about()
            .get()
            .setFields(STORAGE_QUOTA_FIELDS)
            .execute()
            .storageQuota
    } ?: error("sync3 drive storage quota missing")
    // Missing Drive usage counts as 0, and missing total usage falls back to it.
    val used = quota.usageInDrive ?: 0L
    DriveStorageQuota(
        used = used,
        usage = quota.usage ?: used,
        limit = quota.limit
    )
}
