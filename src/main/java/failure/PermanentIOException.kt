package failure

import java.io.IOException

/** An I/O failure that retrying cannot mend; DriveRetry gives it up at once. */
class PermanentIOException(message: String?, cause: Throwable? = null) : IOException(message, cause)
