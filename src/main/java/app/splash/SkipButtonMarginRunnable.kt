package app.splash

import android.view.ViewGroup.MarginLayoutParams
import app.log.ErrorLogger

/** Places a guide page's skip button below the status bar. */
class SkipButtonMarginRunnable(
    private val g: GuideAdapter,
    private val gh: GuideAdapter.GuideViewHolder
) : Runnable {
    override fun run() {
        // Any exception, such as layout params that are not MarginLayoutParams, is logged and the
        // layout is left as it was.
        try {
            val context = g.activity

            // place the button below the status bar
            val resourceId: Int = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            // getIdentifier returns 0 when the resource is missing, and then the margin is left
            // unchanged.
            if (resourceId > 0) {
                val top_insets = context.resources.getDimensionPixelSize(resourceId)

                val params = gh.skipButton.layoutParams as MarginLayoutParams //change layout margins
                // Top margin is the status bar height plus the dimension resource, e.g. 24 px +
                // 16 px = 40 px.
                params.topMargin = top_insets + context.resources.getDimensionPixelSize(2131165514)
                // Reassigning layoutParams makes the button pick up the new margin.
                gh.skipButton.layoutParams = params
            }

        } catch (e: Exception) {
            ErrorLogger.logError("gadahtv", e)
        }
    }
}
