package app.sync.errors

/**
 * A lost network or remote session ends a run without a failure report; the run is resumed when
 * the network comes back.
 */
fun Throwable.isIgnorable(): Boolean = isNetworkUnavailable() || isRemoteSessionUnavailable()
