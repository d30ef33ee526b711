/*
 * Lazily creates a SharedPreferences instance and its editor, shared with AdmobRevenueTracker, and
 * writes the cached revenue total under the key that the tracker reads.
 */
package app.ads3

import android.content.Context
import android.content.SharedPreferences

object TaiChiPrefs {
    var prefs: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null

    fun saveRevenue(context: Context, revenue: Float) {
        if (editor == null) {
            if (prefs == null) {
                prefs = context.getSharedPreferences("sp_tai_chi", 0)
            }
            editor = prefs!!.edit()
        }
        // The one editor is reused for every call, and apply persists the value in the background.
        editor!!.putFloat("taichiTroasCache", revenue).apply()
    }
}
