package ads

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/** Native ad views by screen; [destroy] detaches and drops a screen's ad. */
class NativeAdManager private constructor() {
    private val ads = HashMap<Activity, View>()

    fun destroy(activity: Activity) {
        val view = ads.remove(activity) ?: return
        (view.parent as? ViewGroup)?.removeView(view)
    }

    companion object {
        private val instance = NativeAdManager()

        @JvmStatic
        fun getInstance(): NativeAdManager = instance
    }
}
