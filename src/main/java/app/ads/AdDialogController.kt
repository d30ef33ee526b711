package app.ads

import ads.InterstitialAdHolder
import androidx.fragment.app.FragmentActivity
import logging.Log2

/**
 * Show-result callback of the full-screen ad a dialog falls back to when its own rewarded ad is
 * missing. The dialog goes on through the close listener given with the same show; this only logs
 * the outcome. [getInstance] is the interstitial holder such dialogs load and show.
 */
class AdDialogController(private val dialog: Any?, private val activity: FragmentActivity) :
    InterstitialAdHolder.ShowResultCallback {

    override fun onResult(result: Boolean) {
        Log2.log("AdDialog:" + dialog?.javaClass?.simpleName + " show result " + result)
    }

    companion object {
        @JvmStatic
        fun getInstance(): InterstitialAdLoader = InterstitialAdLoader.getInstance()
    }
}
