/*
 * Builds a native ad view when the ad loads. The ad is stored on the holder, its data fills an
 * inflated ad layout that is registered for interaction, and that layout is wrapped in a container
 * handed to the holder's listener. Missing data or any exception becomes a load failure, and load
 * errors are posted to the UI thread.
 */
package ads2

import adcore.AdLoadError
import adinfo.AdError2
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.join.ExtractorLoader
import app.util2.MiscUtils
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener
import diagnostics.ErrorReporter
import image.ImageLoader
import logging.Log2
import share.BaseShareActivity
import strings.CoordinateWriter
import java.util.ArrayList

class NativeLoadListener(private val holder: NativeAdHolder, private val context: Context, private val activity: BaseShareActivity) : PAGNativeAdLoadListener {
    override fun onAdLoaded(pagNativeAd: PAGNativeAd) {
        holder.nativeAd = pagNativeAd
        val logger = Log2.getInstance()
        val logTag = holder.logTag
        MiscUtils.appendAndLog(StringBuilder(), logTag, ":onAdLoaded", logger)

        // With no listener set, nothing is inflated or registered.
        holder.listener?.let { listener ->
            val ctx = activity.applicationContext
            var view: View? = null

            try {
                // The ad is read back from the holder, where it was set above. Null data leaves
                // view null, which ends in the failure branch below.
                val data = holder.nativeAd?.nativeAdData
                if (data != null) {
                    val layout = LayoutInflater.from(ctx).inflate(holder.adLayoutId, null) as ViewGroup

                    val titleTx = layout.findViewById<TextView>(R.id.title_tx)
                    val descTx = layout.findViewById<TextView>(R.id.desc_tx)
                    val actionBtn = layout.findViewById<Button>(R.id.btn_action)
                    val iconImg = layout.findViewById<ImageView>(R.id.img_icon)
                    val logoView = layout.findViewById<LinearLayout>(R.id.logo_view)

                    // The callback sets the icon bitmap, or hides the icon if loading fails.
                    ImageLoader.loadImage(activity, data.icon.imageUrl, ImageLoadCallback(holder, iconImg))

                    data.adLogoView?.also {
                        logoView.visibility = View.VISIBLE
                        // The slot is cleared first so it holds only the SDK-provided logo.
                        // Without a logo, the slot keeps its inflated visibility.
                        logoView.removeAllViews()
                        logoView.addView(it)
                    }


                    titleTx.text = data.title
                    descTx.text = data.description
                    actionBtn.text = data.buttonText

                    val targets = ArrayList<View>()
                    targets.add(titleTx)
                    targets.add(descTx)
                    targets.add(actionBtn)
                    // The !! throws if the layout has no img_icon; the catch below turns that into
                    // a load failure.
                    targets.add(iconImg!!)
                    val clickableViews = ArrayList<View>()
                    clickableViews.add(actionBtn)

                    // Four views are passed as targets, but only the action button is passed as
                    // clickable.
                    holder.nativeAd?.registerViewForInteraction(layout, targets, clickableViews, null, NativeAdInteractionListener(ctx, holder))

                    // The ad view is placed inside the container layout
                    val fullLayout = LayoutInflater.from(activity).inflate(holder.containerLayoutId, null)
                    val container = fullLayout.findViewById<LinearLayout>(R.id.container_view)
                    container.addView(layout)

                    view = fullLayout
                }
            } catch (e: Throwable) {
                ErrorReporter.report(e)
                // The throwable is reported and a failure message is sent; for example, tag "T"
                // with message "boom" gives "T:getAdView exception boom}".
                holder.listener?.onLoadFailed(ctx, AdLoadError(CoordinateWriter.builderOf(logTag, ":getAdView exception ").append(e.message).append('}').toString(), 1))
                // Leaving the let block here means the listener gets only this failure, not a
                // second callback.
                return@let

            }

            if (view != null) {
                listener.onLoaded(activity, view, AdError2("PG", "NB", holder.adId))
            } else {
                val cx = AdLoadError(ExtractorLoader.concat(logTag, ":getAdView return null"), 1)
                // The failure is sent with the constructor's context, while success above passes
                // the activity.
                listener.onLoadFailed(context, cx)
            }

        }

    }

    override fun onError(code: Int, message: String) {
        activity.runOnUiThread(ErrorReportRunnableC(holder, context, code, message))
    }
}
