package app.drive.sync

import app.log.DriveLog
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Runs one Drive call under the shared Drive lock; [label] names the call in the Drive log. */
suspend fun <T> Mutex.withLock2(label: String, block: suspend () -> T): T = withLock {
    DriveLog.d("DriveClient") { label }
    block()
}
