/*
 * Keeps one shared instance. Its low-memory check fills a fresh MemoryInfo from the activity
 * manager and reports false when that service is missing.
 */
package tracking

import android.app.ActivityManager
import android.content.Context

class DeviceState private constructor() {

    /** The system's low-memory flag. */
    fun isLowMemory(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return false
        val info = ActivityManager.MemoryInfo()
        am.getMemoryInfo(info)
        return info.lowMemory
    }

    companion object {
        private val instance = DeviceState()

        @JvmStatic
        fun getInstance(): DeviceState = instance
    }
}
