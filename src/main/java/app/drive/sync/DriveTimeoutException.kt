/*
 * IOException raised when a bounded Drive call exceeds its time limit.
 */
package app.drive.sync

import java.io.IOException

internal class DriveTimeoutException(message: String) : IOException(message)
