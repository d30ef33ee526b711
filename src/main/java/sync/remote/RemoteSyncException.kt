package sync.remote

/** The remote sync data (snapshot index or records) could not be read as a valid snapshot. */
class RemoteSyncException(message: String, cause: Throwable? = null) : Exception(message, cause)
