/*
 * Caches a few counters and flags from AppPreferences behind a single process-wide instance. The
 * Int getters read once with a default of 0 and then return the field. getInUseCache keeps null
 * while its key has never been stored. The public fields let callers change the cached value
 * directly without touching preferences.
 */
package app.data

import android.content.Context
import app.language.AppPreferences

class AppSettings2(val context: Context) {
    /** The watermark editor's first-show flag (see AppPreferences.isFirstEdtWatermark). */
    var cachedFlagOne: Boolean? = null
    private var cachedFlagTwo: Boolean? = null
    private var cachedFlagThree: Boolean? = null
    private var inUseCache: Boolean? = null
    private var uploadVersion: Int? = null
    /** The camera-screen open count ("a_pt_c_ot"), read once; the camera raises it. */
    var pointCount: Int? = null

    /** The crop screen's one-time A/B flag ("a_pb_uv_abt_c"). */
    var uvAbTestFlag: Boolean? = null

    fun getPointCount(): Int {
        if (pointCount == null) {
            pointCount = AppPreferences.getInstance(context).prefs.getInt("a_pt_c_ot", 0)
        }
        return pointCount ?: 0
    }

    fun getUploadVersion(): Int {
        if (uploadVersion == null) {
            uploadVersion = AppPreferences.getInstance(context).prefs.getInt("a_pi_uv_ps", 0)
        }
        return uploadVersion ?: 0
    }

    fun getInUseCache(): Boolean? {
        if (inUseCache == null) {
            val prefs = AppPreferences.getInstance(context).prefs
            // The contains check tells a key that was never written from a stored false. When the
            // key is absent the method returns null, and it checks again on the next call.
            if (prefs.contains("a_pb_inuc")) {
                inUseCache = AppPreferences.getInstance(context).prefs.getBoolean("a_pb_inuc", false)
            }
        }
        return inUseCache
    }

    companion object {
        @Volatile private var instance: AppSettings2? = null
        /**
         * Double-checked locking on the volatile instance makes every caller share one object,
         * built on the application context.
         */
        fun getInstance(context: Context): AppSettings2 {
            return instance ?: synchronized(this) {
                instance ?: AppSettings2(context.applicationContext).also { instance = it }
            }
        }
    }
}
