/*
 * Dispatches three unrelated callbacks and one display-rate setter through a single object. Each
 * method casts the shared target to the type it needs, so a handler must be built with a target
 * that matches the callback it will receive, or the cast throws ClassCastException.
 */
package app.callbacks

import I7.l_2
import ads.ui.ActiveStateSource
import ads.ui.MaterializeContinuation
import ads.ui.ViewController
import android.view.Display
import app.iap.IapRepo
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import results.ResultSource.ResultListener

class CallbackHandler(val target: Any) : ResultListener, ActiveStateSource.Listener, MaterializeContinuation.Callback
{
    override fun onChanged(active: Boolean) {
        if (!active) {
            val viewController = target as ViewController
            viewController.javaClass
        } else {
            val controller = target as ViewController
            // Fails fast when the delegate is missing
            val viewController = controller.owner.delegate
            viewController.javaClass
        }
    }

    fun updateRefreshRate(sampledDisplay: Display?)
    {
        val player = target as l_2
        if (sampledDisplay != null) {
            // Stores the frame period in nanoseconds and 80% of it: at 60 Hz, 1e9 / 60 truncates
            // to 16,666,666, and 80% of that gives 13,333,332.
            player.k = (1000000000.0 / sampledDisplay.getRefreshRate()).toLong()
            player.l = player.k * 80L / 100L
        } else {
            H7.o_2.f("VideoFrameReleaseHelper", "Unable to query display refresh rate")
            player.k = -9223372036854775807L
            player.l = -9223372036854775807L
        }
    }

    override fun onResult(result: g.a_2)
    {
        val easeInOutInterpolator = FilterActivity.easeInOutInterpolator
        val activity = target as FilterActivity
        // The check short-circuits, so isSubscribed is only consulted when a is not -1.
        activity.handlePaywallResult(result.a == -1 || IapRepo.holderFor(activity).isSubscribed(true))
    }
}
