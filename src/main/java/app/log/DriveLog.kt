package app.log

import android.util.Log

/**
 * Debug log of the Drive backup and restore engine. Lines go to logcat under the tag "DriveLog"
 * (or the caller's tag); lazy messages are built only when debug logging is on.
 */
object DriveLog {

    private const val TAG = "DriveLog"

    fun d(message: () -> String) {
        if (Log.isLoggable(TAG, Log.DEBUG)) Log.d(TAG, message())
    }

    fun d(tag: String, message: () -> String) {
        if (Log.isLoggable(TAG, Log.DEBUG)) Log.d(tag, message())
    }

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    fun e(message: String, error: Throwable) {
        Log.e(TAG, message, error)
    }

    fun e(tag: String, event: String, fields: Map<String, Any?>) {
        Log.e(tag, fields.entries.joinToString(prefix = "$event ", separator = " ") { "${it.key}=${it.value}" })
    }

    fun log(message: String = "") {
        Log.i(TAG, message)
    }

    fun log(error: Throwable) {
        Log.w(TAG, error)
    }

    /** Marks the start of an import of documents from Drive. */
    fun importFromDrive() {
        Log.i(TAG, "import from drive")
    }

    /** A short label for a remote record: kind, local uuid and Drive file id. */
    @JvmStatic
    fun format(kind: String, uuid: String, fileId: String?): String = "$kind($uuid, $fileId)"
}
