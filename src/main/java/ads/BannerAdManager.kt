package ads

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/** Banner and native ad views by screen; [destroy] detaches and drops a screen's ad. */
class BannerAdManager private constructor() {
    private val banners = HashMap<Activity, View>()

    fun destroy(activity: Activity) {
        val view = banners.remove(activity) ?: return
        (view.parent as? ViewGroup)?.removeView(view)
    }

    companion object {
        private val instance = BannerAdManager()

        @JvmStatic
        fun getInstance(): BannerAdManager = instance
    }
}
