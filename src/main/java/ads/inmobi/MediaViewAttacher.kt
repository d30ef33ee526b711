/*
 * Puts the native ad's media view into the container, centred, card.coverWidth pixels wide and
 * matching the parent's height; when the SDK gives no media view, it only logs.
 */
package ads.inmobi

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import com.inmobi.ads.InMobiNative
import logging.Log2

internal class MediaViewAttacher(
    private val nativeAd: InMobiNative, private val card: InMobiNativeCard,
    private val container: LinearLayout,
    private val context: Context
) : Runnable {
    override fun run() {
        val mediaView = this.nativeAd.mediaView
        if (mediaView != null) {
            // A view may have only one parent, so it is removed from any earlier container before
            // being added.
            if (mediaView.parent != null) {
                (mediaView.parent as ViewGroup).removeView(mediaView)
            }
            container.gravity = Gravity.CENTER
            container.addView(
                mediaView,
                ViewGroup.LayoutParams(card.coverWidth.toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
            )
        } else {
            Log2.getInstance().log("${card.tag}:Media view is null for native ad")
        }
    }

}
