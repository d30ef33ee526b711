/*
 * Supplies the three fixed pages of the onboarding guide in GuideActivity's ViewPager2, each with
 * its own title, description and pair of images. The constructor measures every title once and
 * picks one content height shared by all pages. Binding hides the text, and attaching the page
 * fades it back in. Continue and skip get click listeners carrying the adapter and the bound
 * position, which read hostActivity to drive the pager and navigation.
 */
package app.splash

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.log.ErrorLogger
import app.util4.defaultTimeInterval
import app.util4.setThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.guide.GuideActivity

class GuideAdapter(
    val activity: GuideActivity,
    val hostActivity: GuideActivity
) : RecyclerView.Adapter<GuideAdapter.GuideViewHolder>() {

    private val inflater = LayoutInflater.from(activity)
    /**
     * Content height in pixels for every page. It is set once in init, so a change in screen width
     * or text size is not picked up by an existing adapter.
     */
    private val itemHeight: Int

    init {
        // A spare item is inflated only to borrow the title view's Paint, so the measurements use
        // the same font and text size as the real pages.
        val view = inflater.inflate(R.layout.item_guide, null)
        val textView: AppCompatTextView = view.findViewById(R.id.title)
        val paint = textView.paint
        val maxHeight = activity.resources.getDimensionPixelSize(R.dimen.dp_480)
        val screenWidth = activity.resources.displayMetrics.widthPixels
        val padding = activity.resources.getDimensionPixelSize(R.dimen.dp_26)
        // Example: a 1080 px wide screen with 70 px padding gives a 1010 px limit. A title
        // measuring 1100 px drops the height from dp_480 to dp_400, and later checks can only keep
        // it there.
        val availableWidth = screenWidth - padding
        // Use the smaller content height when any title does not fit on one line
        val title1Width = paint.measureText(activity.getString(R.string.guide_title_1_free)).toInt()
        var height = maxHeight
        if (availableWidth < title1Width) {
            height = activity.resources.getDimensionPixelSize(R.dimen.dp_400)
        }
        val title2Width = paint.measureText(activity.getString(R.string.guide_title_2)).toInt()
        if (availableWidth < title2Width) {
            height = activity.resources.getDimensionPixelSize(R.dimen.dp_400)
        }
        val title3Width = paint.measureText(activity.getString(R.string.guide_title_3)).toInt()
        if (availableWidth < title3Width) {
            height = activity.resources.getDimensionPixelSize(R.dimen.dp_400)
        }
        itemHeight = height
    }

    /**
     * onBindViewHolder maps positions 0 and 1 to their own pages and every other position to the
     * third page. The last-page checks compare against this count.
     */
    override fun getItemCount() = 3

    override fun onBindViewHolder(holder: GuideViewHolder, position: Int) {
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Items are inflated with a null parent, so the root has no layout params. ViewPager2
        // requires each page to fill it, hence MATCH_PARENT.
        holder.itemView.layoutParams = params

        val titleTextView = holder.titleView
        // Hidden here so that fadeInView, which returns early for VISIBLE views, runs its fade
        // when the page is attached.
        titleTextView.visibility = View.INVISIBLE

        val descriptionView = holder.descriptionView
        descriptionView.visibility = View.INVISIBLE

        val contentLayout = holder.contentLayout
        val contentParams = contentLayout.layoutParams as ConstraintLayout.LayoutParams
        contentParams.height = itemHeight
        contentLayout.layoutParams = contentParams

        val ctx = activity
        val secondImageView = holder.secondImage
        val firstImageView = holder.firstImage

        // A failure while loading resources is logged and binding goes on, keeping whatever text
        // or images were already set.
        try {
            if (position != 0) {
                if (position != 1) {
                    titleTextView.text = ctx.getString(R.string.guide_title_3)
                    descriptionView.text = ctx.getString(R.string.guide_description_3)
                    firstImageView.setImageResource(R.drawable.pic_guide_3)
                    secondImageView.setImageResource(R.drawable.keep_calm)
                } else {
                    titleTextView.text = ctx.getString(R.string.guide_title_2)
                    descriptionView.text = ctx.getString(R.string.guide_description_2)
                    firstImageView.setImageResource(R.drawable.pic_guide_2)
                    secondImageView.setImageResource(R.drawable.relax_yourself)
                }
            } else {
                titleTextView.text = ctx.getString(R.string.guide_title_1_free)
                descriptionView.text = ctx.getString(R.string.guide_description_1)
                firstImageView.setImageResource(R.drawable.pic_guide_1)
                secondImageView.setImageResource(R.drawable.live_better)
            }
        } catch (e: Exception) {
            ErrorLogger.logError("gtsdt", e)
        }

        // Position 2 is the last page: it shows the get-started label and hides skip, while
        // positions 0 and 1 show continue and a visible skip.
        val continueText = if (position == getItemCount() - 1) {
            ctx.getString(R.string.tag_get_started)
        } else {
            ctx.getString(R.string.tag_continue)
        }
        val continueView = holder.continueButton
        continueView.text = continueText
        val skipVisibility = if (position == getItemCount() - 1) View.INVISIBLE else View.VISIBLE
        val skipView = holder.skipButton
        skipView.visibility = skipVisibility

        continueView.setThrottledClickListener(defaultTimeInterval, GuideContinueClickListener(this, position))
        skipView.setThrottledClickListener(defaultTimeInterval, GuideSkipClickListener(this, position))

        // Posted rather than run inline, so it executes later from the UI thread's message queue
        // instead of during binding.
        skipView.post(SkipButtonMarginRunnable(this, holder))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuideViewHolder {
        val view = inflater.inflate(R.layout.item_guide, null)
        return GuideViewHolder(view)
    }

    override fun onViewAttachedToWindow(holder: GuideViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The title starts after 200 ms and the description after 300 ms, because fadeInView adds
        // its 200 ms base offset to the delay. A holder reattached without a new bind keeps
        // VISIBLE views, so no fade runs for it.
        try {
            holder.adapterPosition
            fadeInView(activity, holder.titleView, 0)
            fadeInView(activity, holder.descriptionView, 100)
        } catch (e: Exception) {
            ErrorLogger.logError("gadovtw", e)
        }
    }

    override fun onViewDetachedFromWindow(holder: GuideViewHolder) {
        super.onViewDetachedFromWindow(holder)
        try {
            // Stops any pending or running fade for a page that leaves the window.
            holder.titleView.clearAnimation()
            holder.descriptionView.clearAnimation()
        } catch (e: Exception) {
            ErrorLogger.logError("onvdfwf", e)
        }
    }

    class GuideViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: AppCompatTextView = view.findViewById(R.id.title)
        val descriptionView: AppCompatTextView = view.findViewById(R.id.description)
        val continueButton: AppCompatTextView = view.findViewById(R.id.tv_continue)
        val skipButton: AppCompatTextView = view.findViewById(R.id.tv_skip)
        val firstImage: AppCompatImageView = view.findViewById(R.id.iv_first)
        val secondImage: AppCompatImageView = view.findViewById(R.id.iv_second)
        val contentLayout: View = view.findViewById(R.id.constraintLayout4)
    }

    companion object {
        fun fadeInView(activity: GuideActivity, view: AppCompatTextView, delay: Long) {
            if (view.getVisibility() == View.VISIBLE) {
                return
            }
            // Made visible before the animation starts. fillAfter then holds the animation's end
            // state once it finishes.
            view.visibility = View.VISIBLE
            val animation = AnimationUtils.loadAnimation(activity, R.anim.mic_fade_in)
            animation.startOffset = 200 + delay
            animation.fillAfter = true
            animation.interpolator = DecelerateInterpolator()
            animation.start()
            view.animation = animation
            view.startAnimation(animation)
        }
    }
}
