/*
 * A Drive file counts as a db lock exactly when its name is db_lock.
 */
package app.sync6

import app.drive2.DriveFileInfo

fun DriveFileInfo.isDbLock(): Boolean {
    return name == "db_lock"
}
