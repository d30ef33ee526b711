/*
 * An IOException for a full device; wrapLocalStorageFullInternal throws it, wrapping the original
 * failure as cause.
 */
package app.sync.errors

import java.io.IOException

class LocalStorageFullException : IOException {
    constructor() : super("sync3 local storage full", null)
    constructor(message: String, cause: Throwable) : super(message, cause)
}
