/*
 * Runs as a Runnable that starts one native ad request for an ad slot. When initialized, it builds
 * an AdLoader with callbacks bound to the slot, sets the native image and video options, and loads
 * a default AdRequest. Any exception during that setup is reported as a load failure to the slot's
 * own listener. When not initialized, the failure goes to the optional constructor listener
 * instead.
 */
package ads.callbacks

import app.ads3.AdmobProvider
import adsettings.AdmobConfig
import adutil.AdManager
import android.util.Log
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAdOptions
import errors.AdError2
import logging.Log2
import mediation.BaseMediation
import share.BaseShareActivity

class AdLoadTask(val initialized: Boolean, val config: AdSlot, val context: BaseShareActivity, val listener: BaseMediation.AdListener2?) : Runnable {

    override fun run() {
        // When initialized is false no request is made, and with a null listener the failure is
        // not reported at all.
        if (initialized) {
            val cv = config.adConfig
            val name = config.name
            val appContext = context.getApplicationContext()
            try {
                val adId = cv.adId
                if (AdmobConfig.debug) { Log.e("ad_log", "$name:id $adId") }
                if (!AdmobConfig.isAdEnabled(appContext) && !AdManager.isPremium(appContext)) {
                    AdmobProvider.initAds(false)
                }
                // A null adId throws here, before any loader is built, and ends in the catch block
                // as a load failure.
                config.adUnitId = adId!!
                val loaderBuilder = AdLoader.Builder(appContext, adId)
                loaderBuilder.forNativeAd(AdLoadCallback(config, context.applicationContext, context))
                loaderBuilder.withAdListener(DriveClient(appContext, config))
                val imageOptions: NativeAdOptions.Builder = NativeAdOptions.Builder()
                // With URLs turned off the SDK downloads the image assets itself, so drawables are
                // available once the ad has loaded.
                imageOptions.setReturnUrlsForImageAssets(false)
                imageOptions.setRequestMultipleImages(false)
                imageOptions.setAdChoicesPlacement(config.adChoicesPlacement)
                imageOptions.setMediaAspectRatio(2)

                val builder: VideoOptions.Builder = VideoOptions.Builder()
                val options: VideoOptions = builder.build()
                imageOptions.setVideoOptions(options)
                loaderBuilder.withNativeAdOptions(imageOptions.build())
                val adLoader = loaderBuilder.build()
                adLoader.loadAd(AdRequest.Builder().build())
            } catch (e: Throwable) {
                config.listener.onLoadFailed(appContext, AdError2(config.name + ":load exception, please check log", 1))
                Log2.getInstance().logException(e)
            }
        }
        else {
            if (listener != null) {
                listener.onLoadFailed(context, AdError2(config.name + ":Admob has not been inited or is initing", 1))
            }
        }
    }
}
