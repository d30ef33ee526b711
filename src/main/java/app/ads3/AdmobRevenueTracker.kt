/*
 * Adds the Double read from a Bundle's "value" entry to a running float total kept in
 * SharedPreferences. When the total reaches the threshold, it logs the total as a Firebase
 * Analytics event in USD and resets the stored total to zero. The preferences instance is created
 * lazily and shared with TaiChiPrefs, which does all the writing under the same file and key.
 */
package app.ads3

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import app.join.AdLog
import app.adsconfig.AdmobConfig

object AdmobRevenueTracker {
    // Adds the reported revenue to the cached total and sends it once it reaches 0.01
    fun reportAdmobRevenue(context: Context, message: Bundle?) {
        // A null message throws here. A missing "value" key reads as 0.0, so only the cached total
        // is re-checked.
        val fcurr: Float = message!!.getDouble("value").toFloat()
        if (TaiChiPrefs.prefs == null) {
            TaiChiPrefs.prefs = context.getSharedPreferences("sp_tai_chi", 0)
        }
        val prefs: SharedPreferences = TaiChiPrefs.prefs!!
        val flast: Float = prefs.getFloat("taichiTroasCache", 0.0f)
        val sc = "TaiChiHelper admobStatistic last=" + flast + " curr=" + fcurr + " all=" + (flast + fcurr)
        if (AdmobConfig.logEnabled) {
            AdLog.e(sc)
        }
        val revenue: Double = (flast + fcurr).toDouble()
        // With a cached 0.004 and a current 0.007, the sum of 0.011 is sent and the cache is
        // cleared. With 0.004 and 0.005, the sum of 0.009 is stored instead.
        if (revenue >= 0.01) {
            val bundle = Bundle()
            bundle.putDouble("value", revenue)
            bundle.putString("currency", "USD")
            FirebaseAnalytics.getInstance(context).logEvent("Total_Ads_Revenue_001", bundle)
            val s = "sendEvent--".toString() + "Total_Ads_Revenue_001" + " | " + bundle
            if (AdmobConfig.logEnabled) {
                AdLog.e(s)
            }
            TaiChiPrefs.saveRevenue(context, 0.0f)
        } else {
            TaiChiPrefs.saveRevenue(context, flast + fcurr)
        }
    }
}
