/*
 * Pairs a list of Drive changes with an optional new start page token.
 */
package app.drive2

data class DriveChangeInfo(
    val list: ArrayList<DriveChange>,
    val newStartPageToken: String?
)
