/*
 * Holds Drive usage totals and an optional limit. Only a positive limit within a fixed cap that
 * quotaUsage reaches counts as exceeded.
 */
package app.drive2

data class DriveStorageQuota(
    val driveUsage: Long,
    val quotaUsage: Long,
    val limit: Long?
) {
    val isQuotaExceeded: Boolean get() = limit?.let { it <= 769658139443200L && it > 0 && quotaUsage >= it } ?: false
}
