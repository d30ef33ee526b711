/*
 * Sends debug text and throwables to the Android log under one tag; the extra names only forward
 * to log or logException.
 */
package logging

import android.util.Log

/** Debug log of the ad, billing and consent code. */
object Log2 {
    private const val TAG = "Log2"

    @JvmStatic
    fun getInstance(): Log2 = this

    @JvmStatic
    fun instance(): Log2 = this

    @JvmStatic
    fun log(msg: String?) {
        // toString turns a null message into the text "null", so Log.d always gets a string.
        Log.d(TAG, msg.toString())
    }

    @JvmStatic
    fun d(msg: String?) = log(msg)

    @JvmStatic
    fun debug(msg: String?) = log(msg)

    @JvmStatic
    fun logException(th: Throwable?) {
        Log.w(TAG, th)
    }

    @JvmStatic
    fun logThrowable(th: Throwable?) = logException(th)

    @JvmStatic
    fun logError(th: Throwable?) = logException(th)

    @JvmStatic
    fun error(th: Throwable?) = logException(th)

    /**
     * Null-safe structural equality: two nulls are equal, and null against a value is not.
     */
    @JvmStatic
    fun equal(a: Any?, b: Any?): Boolean = a == b
}
