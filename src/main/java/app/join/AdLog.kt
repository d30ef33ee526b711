/*
 * Thin wrappers over android.util.Log at debug, info, warn and error level: a null message prints
 * as "null" through toString, a null tag falls back to "AdLog", and e, debug, logError and
 * stackTraceOf only forward to another member.
 */
package app.join

import android.util.Log

/** Log of the ad SDK glue: one-argument calls use the tag "AdLog", two-argument calls their own tag. */
object AdLog {
    private const val TAG = "AdLog"

    @JvmStatic
    fun log(msg: String?) {
        Log.d(TAG, msg.toString())
    }

    @JvmStatic
    fun log(tag: String?, msg: String?) {
        Log.d(tag ?: TAG, msg.toString())
    }

    /**
     * Despite its name, e logs at debug level, because it forwards to the one-argument log.
     */
    @JvmStatic
    fun e(msg: String?) = log(msg)

    @JvmStatic
    fun info(msg: String?) {
        Log.i(TAG, msg.toString())
    }

    @JvmStatic
    fun info(tag: String?, msg: String?) {
        Log.i(tag ?: TAG, msg.toString())
    }

    @JvmStatic
    fun debug(tag: String?, msg: String?) = log(tag, msg)

    @JvmStatic
    fun warn(tag: String?, msg: String?) {
        Log.w(tag ?: TAG, msg.toString())
    }

    @JvmStatic
    fun error(tag: String?, msg: String?) {
        Log.e(tag ?: TAG, msg.toString())
    }

    @JvmStatic
    fun logError(tag: String?, msg: String?) = error(tag, msg)

    @JvmStatic
    fun stackTrace(th: Throwable?): String = Log.getStackTraceString(th)

    @JvmStatic
    fun stackTraceOf(th: Throwable?): String = stackTrace(th)

    /**
     * Float.compareTo is a total order, so NaN sorts above every value and -0.0 below 0.0.
     */
    @JvmStatic
    fun compare(a: Float, b: Float): Int = a.compareTo(b)
}
