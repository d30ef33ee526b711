/*
 * Merges the results of a chain of sync requests into one SyncResult.
 */
package app.sync9

import app.sync.stats.UploadOutcome
import app.sync10.CleanupResult
import app.sync10.SyncResult

/**
 * An empty chain throws, and a single result is returned unchanged.
 */
fun List<SyncResult>.mergeChain(): SyncResult {
    if (isEmpty()) error("sync request chain produced no result")
    if (size == 1) return single()

    // The local count comes from the last result; lists concatenate in chain order and counts sum.
    // Uuid sets keep first-seen order without duplicates, so a count can exceed its set's size.
    // Cleanups are added up from EMPTY, and storage-full is set if any result hit it.
    return SyncResult.of(
        last().localCount,
        flatMap { it.push.pushed },
        flatMap { it.push.deleted },
        flatMap { it.pull.pulled },
        flatMap { it.pull.ensured },
        UploadOutcome(
            sumOf { it.push.upload.uploadedCount },
            sumOf { it.push.upload.updatedCount },
            flatMapTo(LinkedHashSet<String>()) { it.push.upload.uploadedUuids },
            flatMapTo(LinkedHashSet<String>()) { it.push.upload.updatedUuids },
            sumOf { it.push.upload.failedCount },
            flatMapTo(LinkedHashSet<String>()) { it.push.upload.failedUuids },
            sumOf { it.push.upload.skippedCount },
            sumOf { it.push.upload.oversizedCount }
        ),
        fold(CleanupResult.EMPTY) { acc, r -> acc + r.push.cleanup },
        sumOf { it.push.pushFailedCount },
        sumOf { it.push.deleteFailedCount },
        sumOf { it.pull.pullFailedCount },
        sumOf { it.pull.ensureFailedCount },
        any { it.cloudStorageFullBlocked }
    )
}
