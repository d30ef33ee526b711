package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import android.content.Context
import app.language.AppPreferences

/**
 * Holds debug preference reads. The values are cached per instance, and the singleton keeps one
 * instance per process.
 */
class DebugPrefs(val context: Context) {

    // Cache for boolean preferences
    var ihrstilCache: Boolean? = null
    var dctCache: Boolean? = null

    /**
     * Returns whether the "dpb_ihrstil" preference is enabled.
     * Defaults to true if not set.
     */
    fun isIhrstilEnabled(): Boolean {
        // The value is read once and then served from the cache. Later writes to "dpb_ihrstil" are
        // not seen until ihrstilCache is set back to null.
        return ihrstilCache ?: AppPreferences.getInstance(context).prefs
            .getBoolean("dpb_ihrstil", true)
            .also { ihrstilCache = it }
    }

    /**
     * Returns whether the "dpb_isdct" preference is enabled.
     * Defaults to false if not set.
     */
    fun isDctEnabled(): Boolean {
        // Same caching as above. A change to "dpb_isdct" is not seen until dctCache is reset.
        return dctCache ?: AppPreferences.getInstance(context).prefs
            .getBoolean("dpb_isdct", false)
            .also { dctCache = it }
    }

    var cachedValueE: Boolean? = null
    var cachedValueD: Boolean? = null
    companion object {
        @Volatile
        @JvmField
        var instance: DebugPrefs? = null
        /**
         * Provides the singleton instance of [DebugPrefs].
         */
        fun getInstance(context: Context): DebugPrefs =
            instance ?: synchronized(this) {
                // The application context is stored so the singleton does not keep an Activity
                // alive. The second null check inside the lock stops two threads from each
                // creating an instance.
                instance ?: DebugPrefs(context.applicationContext).also { instance = it }
            }
    }
}
