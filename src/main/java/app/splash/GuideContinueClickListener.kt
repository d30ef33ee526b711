/*
 * Handles a tap on continue. On the last page it clears the guide flag and calls the activity's
 * get-started path. On other pages it animates the pager one page forward with a 600 ms fake drag:
 * PageScrollUpdateListener moves the drag and FakeDragEndListener begins and ends it.
 */
package app.splash

import android.animation.ValueAnimator
import android.text.TextUtils
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.AppCompatTextView
import app.data.AppSettings

import app.util4.AnalyticsLogger
import kotlin.jvm.internal.Ref
import pdf.scanner.scannerapp.free.pdfscanner.guide.GuideActivity

class GuideContinueClickListener(private val guideAdapter: GuideAdapter, private val position: Int) :
    Function1<AppCompatTextView, Unit> {
    override operator fun invoke(textView: AppCompatTextView) {
        val activity: GuideActivity = guideAdapter.hostActivity
        val currentPos = position
        val nextPos = currentPos + 1
        val eventName = "guide_continue_click_video$nextPos"
        AnalyticsLogger.logGuide(eventName)
        val adapter = activity.viewPager.adapter
        val guideCount = adapter?.itemCount ?: 0
        // Position 2 gives nextPos 3, equal to the item count, so this ends the guide. With no
        // adapter the count is 0, so this branch is skipped.
        if (nextPos == guideCount) {
            AppSettings.getInstance(activity).resetShowGuide()
            return activity.onGetStartedClick()
        }
        // Names the page about to appear, so a tap on position 0 logs guide_show_video2.
        val showEvent = "guide_show_video${currentPos + 2}"
        AnalyticsLogger.logGuide(showEvent)

        // Scroll to the next page with a fake drag, mirrored for right-to-left layouts
        val pager = activity.viewPager
        val interpolator = AccelerateDecelerateInterpolator()
        val pageWidth = pager.width
        val context = pager.context
        val config = context.resources.configuration
        val locales = config.locales
        val firstLocale = locales[0]
        val layoutDir = TextUtils.getLayoutDirectionFromLocale(firstLocale)
        // Layout direction 1 is right-to-left. The negated width flips the drag so the pager still
        // moves to the next page.
        val endValue = if (layoutDir == 1) -pageWidth else pageWidth
        val animator = ValueAnimator.ofInt(0, endValue)
        // Holds the previous animated value, starting at 0, so the update listener can turn
        // cumulative values into per-frame drag steps.
        val ref = Ref.IntRef()
        animator.addUpdateListener(PageScrollUpdateListener(ref, pager))
        animator.addListener(FakeDragEndListener(pager))
        animator.interpolator = interpolator
        animator.duration = 600L
        animator.start()
    }
}
