package ai.document.actions

import android.graphics.Rect
import android.view.View
import app.activity.contract.ResultCallback
import app.activity.contract.ResultData
import ads.InterstitialAdHolder
import app.ads.ui.AdViewUtils
import app.ads.ui.ImpressionCallback
import app.media.MediaEvent
import app.media.MediaEventListener
import app.playback.PlayerEvent
import app.playback.PlayerEventListener
import app.util4.AnalyticsLogger

class MultiCallback(private val mode: Int) :
    InterstitialAdHolder.ShowResultCallback, ResultCallback, ImpressionCallback, PlayerEvent, MediaEvent {

    /**
     * first and second are ignored; only mode is kept.
     */
    constructor(mode: Int, first: Any?, second: Any?) : this(mode)

    /**
     * Logged only when the ad was actually shown.
     */
    override fun onResult(result: Boolean) {
        if (result) {
            AnalyticsLogger.logFullAdShow("home")
        }
    }

    override fun onActivityResult(it: ResultData) {
    }

    // Share of the view's height that is visible on screen, in percent
    override fun percentVisible(view: View): Float {
        var percent = 0.0f
        if (!AdViewUtils.isHidden(view)) {
            val rect = Rect()
            if (view.getLocalVisibleRect(rect)) {
                // Visible rect height over full height, e.g. 150 of 300 gives 50. A zero height
                // yields NaN or infinity, not an exception.
                percent = rect.height().toFloat() / view.height * 100.0f
            }
        }
        return percent
    }

    override fun invoke(listener: Any) {
        when (mode) {
            // Casts only; nothing is called on the listener, and a wrong type throws
            // ClassCastException.
            1 -> listener as PlayerEventListener
            else -> listener as MediaEventListener
        }
    }
}
