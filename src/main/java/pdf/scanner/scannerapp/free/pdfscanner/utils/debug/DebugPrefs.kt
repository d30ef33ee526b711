package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import android.content.Context
import android.content.Intent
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

    /** Set by SyncRestoreActivity when it is started with "extra_debug_mode". */
    var debugMode4ShowCrop = false

    /** Set once the album screen has seen full storage access. */
    var fullAccessRecorded = false

    /** The "dpb_ihrstil" flag; the setter only updates the cached value (the listener stores it). */
    var isHrStyle: Boolean
        get() = isIhrstilEnabled()
        set(value) {
            ihrstilCache = value
        }

    /** The "dpb_isdct" flag; the setter only updates the cached value (the listener stores it). */
    var isDct: Boolean
        get() = isDctEnabled()
        set(value) {
            dctCache = value
        }

    /** New filter debug flag "dpb_isnftd", cached in cachedValueD. */
    val isNftd: Boolean
        get() = cachedValueD ?: AppPreferences.getInstance(context).prefs
            .getBoolean("dpb_isnftd", false)
            .also { cachedValueD = it }

    /** New AI filter debug flag "dpb_isnftdai", cached in cachedValueE. */
    val isNftAi: Boolean
        get() = cachedValueE ?: AppPreferences.getInstance(context).prefs
            .getBoolean("dpb_isnftdai", false)
            .also { cachedValueE = it }

    /** Toolbar button background flag, stored by its switch under "dpb_isafp". */
    val isStdToolbtnBg: Boolean
        get() = AppPreferences.getInstance(context).prefs.getBoolean("dpb_isafp", false)

    /** Scale preview flag; its switch (SortOrderCheckListener kind 1) stores it under "dpb_isaptd". */
    val isScalePreview: Boolean
        get() = AppPreferences.getInstance(context).prefs.getBoolean("dpb_isaptd", false)

    /** Tools adapter flag "dpb_isaptd". */
    val isToolsAptEnable: Boolean
        get() = AppPreferences.getInstance(context).prefs.getBoolean("dpb_isaptd", false)

    /** Reloads the cached flags from the stored values. */
    fun init(context: Context) {
        ihrstilCache = null
        dctCache = null
        cachedValueD = null
        cachedValueE = null
        isIhrstilEnabled()
        isDctEnabled()
    }

    /** Opens the debug screen from the given one. */
    fun start(from: Context) {
        // Named by class name so that this file does not need the debug screens to compile.
        from.startActivity(Intent().setClassName(from, "$PACKAGE.DebugActivity"))
    }

    companion object {
        private const val PACKAGE = "pdf.scanner.scannerapp.free.pdfscanner.utils.debug"

        @Volatile
        lateinit var instance: DebugPrefs
        /**
         * Provides the singleton instance of [DebugPrefs].
         */
        @JvmStatic
        fun getInstance(context: Context): DebugPrefs =
            if (::instance.isInitialized) instance else synchronized(this) {
                // The application context is stored so the singleton does not keep an Activity
                // alive. The second check inside the lock stops two threads from each
                // creating an instance.
                if (::instance.isInitialized) instance
                else DebugPrefs(context.applicationContext).also { instance = it }
            }

        @JvmStatic
        fun initialize(context: Context): DebugPrefs = getInstance(context)

        /** Opens the debug screen from the given one. */
        @JvmStatic
        fun open(from: Context) = getInstance(from).start(from)

        fun start(from: Context) = getInstance(from).start(from)

        @JvmStatic
        fun setDebugMode4ShowCrop(context: Context) {
            getInstance(context).debugMode4ShowCrop = true
        }

        @JvmStatic
        fun recordFullAccess(context: Context) {
            getInstance(context).fullAccessRecorded = true
        }
    }
}
