/*
 * Pairs a Drive storage quota with the account that owns it.
 */
package app.sync11

import app.drive2.DriveStorageQuota

data class AccountStorageQuota(
    val googleId: String,
    val quota: DriveStorageQuota,
)
