package app.ads

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/**
 * Holds the bottom banner that folder screens show. A screen binds its banner container; the
 * container stays hidden while no banner has loaded (ad requests end in no-fill here).
 */
object RewardedController {
    private val holder = Holder()

    @JvmStatic
    fun getHolder(): Holder = holder

    class Holder {
        var bannerAd: BannerAd? = null

        fun bind(activity: Activity, container: ViewGroup) {
            val ad = bannerAd
            if (ad == null || activity.isFinishing) {
                container.visibility = View.GONE
                return
            }
            // One banner view is moved between the screens that show it.
            (ad.view.parent as? ViewGroup)?.removeView(ad.view)
            container.removeAllViews()
            container.addView(ad.view)
            container.visibility = View.VISIBLE
        }
    }

    /** A loaded banner view and the controller that pauses and resumes it with its screen. */
    class BannerAd(val view: View, val controller: Controller?)

    interface Controller {
        fun pause()
        fun resume()
    }
}
