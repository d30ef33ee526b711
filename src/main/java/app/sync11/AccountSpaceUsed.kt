/*
 * Records how many bytes one account uses and when.
 */
package app.sync11

data class AccountSpaceUsed(
    val googleId: String,
    val bytes: Long,
    val updatedAtMillis: Long,
)
