/*
 * Turns a freshly loaded native ad into a ready NativeAdView for one ad holder. The ad is stored
 * on the holder and its listener is told onLoaded first. Then, under the holder's lock, the ad is
 * dropped if its text is filtered or its video is banned, the first image sets the cover aspect
 * ratio, and the holder's layout is inflated and wired to the ad's assets. After the locked block,
 * the listener gets either onAdViewReady with the view or onLoadError, and AdViewBinder is
 * constructed when the holder still has an ad.
 */
package ads.callbacks

import adconfig.AdInfo
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.internal.ads.zzbzd
import errors.AdError2
import logging.Log2
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R
import remoteconfig.ServerOrderConfig

class NativeAdLoadedHandler(val adHolder: AdHolder, val context: Context, val activity: MainActivity) : NativeAd.OnNativeAdLoadedListener {
    
    override fun onNativeAdLoaded(loadedNativeAd: NativeAd) {
        adHolder.nativeAd = loadedNativeAd as zzbzd
        Log2.getInstance().log(adHolder.name + ":onNativeAdLoaded")
        val listener = adHolder.listener
        listener.onLoaded()
        val theLayout = adHolder.layoutRes
        var adView: NativeAdView? = null
        // Locking the holder stops this view building from overlapping other code that
        // synchronizes on the same holder; each early return below leaves adView null, which leads
        // to onLoadError.
        synchronized(adHolder) {
            val applicationContext = activity.getApplicationContext()
            Log2.getInstance().log(adHolder.name + ":getAdView")
            try {

                val nativeAd = adHolder.nativeAd
                if (nativeAd != null) {
                    // Headline and body are joined with one space and checked as a single string;
                    // a match yields no view.
                    if (ServerOrderConfig.isFiltered(nativeAd.headline + " " + nativeAd.body)) {
                        return@synchronized
                    }

                    var coverAr = 0f
                    val images = nativeAd.images
                    var image: NativeAd.Image? = null
                    // Only the first image is measured; with no images the holder's previous
                    // aspectRatio stays.
                    if (!images.isEmpty()) {
                        image = images[0]
                    }
                    if (image != null) {
                        try {
                            val drawable = image.drawable
                            if (drawable != null) {
                                // For a 1200x628 drawable the ratio is 1.91, inside 1.25 to 2.0,
                                // so it is stored. A square ratio of 1.0, or the infinite or
                                // negative value that a zero or -1 height gives, is rejected, and
                                // the holder's aspectRatio is kept.
                                coverAr = drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight
                                if (coverAr >= 1.25f && coverAr <= 2.0f) {
                                    adHolder.aspectRatio = coverAr
                                }
                                Log2.getInstance().log(adHolder.name + " cover " + drawable.intrinsicWidth + "/" + drawable.intrinsicHeight + " # " + drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Video ads are skipped when this slot or the config bans them.
                    try {
                        val mediaContent = nativeAd.mediaContent
                        if (mediaContent != null) {
                            if (mediaContent.hasVideoContent()) {
                                if (adHolder.hasVideo) {
                                    return@synchronized
                                }
                                // The remote value ban_native_video defaults to 0; only 1 bans
                                // video ads.
                                if (ServerOrderConfig.getInt(applicationContext, null, "ban_native_video", 0) == 1) {
                                    return@synchronized
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }

                    try {
                        // The layout is inflated from the activity so its theme applies, and with
                        // no parent, so the root's layout params from XML are not used.
                        val inflater = LayoutInflater.from(activity)
                        val layoutView = inflater.inflate(theLayout, null)
                        val nativeAdView = NativeAdView(applicationContext.getApplicationContext())
                        nativeAdView.addView(layoutView)

                        // Set the headline view.
                        val headlineView = layoutView.findViewById<TextView>(R.id.ad_headline)

                        nativeAdView.setHeadlineView(headlineView)
                        // Set the body view.
                        val bodyView = layoutView.findViewById<TextView>(R.id.ad_body)

                        nativeAdView.setBodyView(bodyView)
                        // Set the call-to-action view.
                        val ctaView = layoutView.findViewById<TextView>(R.id.ad_call_to_action)

                        nativeAdView.setCallToActionView(ctaView)
                        // Set the icon view.
                        val iconView = layoutView.findViewById<ImageView>(R.id.ad_app_icon)

                        nativeAdView.setIconView(iconView)
                        // Hide the star rating view.
                        val starRatingBar = layoutView.findViewById<ImageView>(R.id.ad_stars)
                        starRatingBar.visibility = View.GONE

                        // Show the media container and add the media view to it.
                        val coverContainer = layoutView.findViewById<LinearLayout>(R.id.mediacontainer)
                        coverContainer.visibility = View.VISIBLE
                        val mediaView = com.google.android.gms.ads.nativead.MediaView(applicationContext)
                        mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                        // The media height follows the cover ratio: a width of 1080 with
                        // aspectRatio 1.91 gives 1080 / 1.91 = 565.4, truncated to 565.
                        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (adHolder.width / adHolder.aspectRatio).toInt())
                        mediaView.setLayoutParams(params)
                        coverContainer.addView(mediaView)
                        // Images that MediaView adds later get adjustViewBounds through
                        // ImageChildListener, so they keep their aspect ratio within this height.
                        mediaView.setOnHierarchyChangeListener(ImageChildListener())
                        nativeAdView.setMediaView(mediaView)

                        val media = nativeAd.mediaContent
                        if (media != null) {
                            mediaView.setMediaContent(media)
                        }
                        // The assets are written through the views just registered. The casts rely
                        // on those ids being a TextView and an ImageView in the layout, and a
                        // missing icon hides the icon view.
                        val headline = nativeAd.headline
                        val body = nativeAd.body
                        val cta = nativeAd.callToAction
                        val icon = nativeAd.icon
                        (nativeAdView.getHeadlineView() as TextView).setText(headline)
                        (nativeAdView.getBodyView() as TextView).setText(body)
                        (nativeAdView.getCallToActionView() as TextView).setText(cta)
                        if (icon != null) {
                            (nativeAdView.getIconView() as ImageView).setImageDrawable(icon.getDrawable())
                        } else {
                            (nativeAdView.getIconView() as ImageView).setVisibility(View.GONE)
                        }
                        // setNativeAd comes after every asset view and the media view are
                        // registered, so the SDK ties the ad to them.
                        nativeAdView.setNativeAd(nativeAd)
                        adView = nativeAdView

                    } catch (e: Throwable) {
                        Log2.getInstance().logException(e)
                    }
                }

            } catch (e: Throwable) {
                Log2.getInstance().logException(e)
            }

        }
        // adView is set only when every step inside the lock completed; a filter hit, a banned
        // video, a null ad or an exception all lead to onLoadError.
        if (adView != null) {
            listener.onAdViewReady(context, adView, AdInfo("AM", "NC", adHolder.tag))
        } else {
            listener.onLoadError(context, AdError2(adHolder.name + ":getAdView return null", 1))
        }

        if (adHolder.nativeAd != null) {
            AdViewBinder(context, adHolder)
        }
    }
}
