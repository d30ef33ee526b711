package adlog

import android.util.Log

/** Debug log of the ad code, and whether personalised ads are allowed (set from consent). */
class AdLogger private constructor() {
    fun log(message: String) {
        Log.d("AdLogger", message)
    }

    companion object {
        @JvmField
        val instance = AdLogger()

        @JvmStatic
        @Volatile
        var personalizedAllowed = false
    }
}
