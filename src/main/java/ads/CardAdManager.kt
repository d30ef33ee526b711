package ads

import android.app.Activity
import android.view.View
import nativead.NativeCardAd

/** The home screen's card ad. */
class CardAdManager private constructor() {
    var cardAd: NativeCardAd? = null
    var adView: View? = null

    /** Shows the loaded card ad; [onShown] runs only when there is one. */
    fun show(activity: Activity, onShown: () -> Unit) {
        if (cardAd != null && adView != null) onShown()
    }

    companion object {
        private val instance = CardAdManager()

        @JvmStatic
        fun getInstance(): CardAdManager = instance
    }
}
