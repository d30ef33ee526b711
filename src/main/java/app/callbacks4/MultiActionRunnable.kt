/*
 * A deferred task that picks one action by kind. Kind 0 calls kb.a. Kind 1 clears a
 * BaseShareActivity's fragmentShown flag and dismisses its save-progress fragment. Kind 2 scrolls
 * a FeedbackActivity to its unselected-type warning. Any other value sets
 * SettingsState.isShowRetryButton.
 */
package app.callbacks4

import com.inmobi.media.kb
import pdf.scanner.scannerapp.free.pdfscanner.produce.feedback.FeedbackActivity
import settings.SettingsState
import share.BaseShareActivity

/**
 * [Runnable] that runs one of several tasks, chosen by [kind], on [target].
 */
internal class MultiActionRunnable(
    private val target: Any?,
    private val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> kb.a(target as kb)

            1 -> {
                val activity = target as BaseShareActivity
                activity.fragmentShown = false
                // dismissAllowingStateLoss does not throw when the activity has already saved its
                // state, unlike dismiss. The null-safe call skips the dismiss when no fragment is
                // held.
                activity.saveProgressFragment?.dismissAllowingStateLoss()
            }

            2 -> {
                val activity = target as FeedbackActivity
                // Scrolls to the warning view's top offset, measured within its parent.
                activity.scrollView.smoothScrollTo(0, activity.llTypeUnselectedWarning.top)
            }

            else -> (target as SettingsState).isShowRetryButton = true
        }
    }

}
