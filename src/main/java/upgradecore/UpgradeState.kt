/*
 * Persists one downloaded-update flag in the app preferences: isDownloaded reads it, with false
 * when nothing was ever written, and setDownloaded overwrites it, so every wrapper sees the same
 * value.
 */
package upgradecore

import android.content.Context
import app.language.AppPreferences

/** Whether a downloaded update is waiting to be installed ("pb_upd_dl"). */
class UpgradeState private constructor(private val context: Context) {

    fun isDownloaded(): Boolean = AppPreferences.getInstance(context).getBoolean("pb_upd_dl", false)

    fun setDownloaded(downloaded: Boolean) {
        AppPreferences.getInstance(context).putBoolean("pb_upd_dl", downloaded)
    }

    companion object {
        @JvmStatic
        fun get(context: Context): UpgradeState = UpgradeState(context.applicationContext)
    }
}
