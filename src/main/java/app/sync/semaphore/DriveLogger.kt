package app.sync.semaphore

/** The lock the sync engine's controllers hold while they change their task state. */
typealias DriveLogger = kotlinx.coroutines.sync.Mutex
