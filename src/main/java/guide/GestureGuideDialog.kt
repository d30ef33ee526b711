/*
 * Full-screen guide that shows a fake photo grid with an animated hand swiping a selection across
 * it. initView derives the grid's columns, cell size and the hand's start offsets from the screen
 * width. It fills the storage-permission hint and posts a GestureHintRunnable after 500 ms. That
 * runnable stores its animators in the fields here, and onDismiss cancels them along with any post
 * still pending on handler. Showing the guide also sets two persisted flags.
 */
package guide

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.album.PhotoGridAdapter
import app.data.AppSettings
import app.language.AppPreferences
import app.log.ErrorLogger
import app.permission.MediaPermissions
import app.ui.motion.StyledTypefaceSpan
import app.ui2.BaseDialogFragment
import app.util4.AnalyticsLogger
import app.util4.setThrottledClickListener
import androidx.core.content.res.ResourcesCompat
import kotlin.math.min
import net.rentarex.TabletUtils
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs

class GestureGuideDialog : BaseDialogFragment() {

    var maxItems = 6
    lateinit var fakeRcy: RecyclerView
    lateinit var touchGestureView: View
    lateinit var tvGotIt: View
    lateinit var adapter: PhotoGridAdapter
    var progressAnimator: ValueAnimator? = null
    var translationXAnimator: ObjectAnimator? = null
    var translationYAnimator: ObjectAnimator? = null



    override fun getLayoutId(): Int = R.layout.layout_gesture_guide

    override fun getWidthRatio(): Float = 1f

    override fun initView(view: View, activity: FragmentActivity) {
        setLightStatusBars(true)

        fakeRcy = view.findViewById(R.id.rv_guide)
        touchGestureView = view.findViewById( if (TabletUtils.isTablet(activity)) R.id.view_touch_gesture_tablet else R.id.view_touch_gesture)
        tvGotIt = view.findViewById(R.id.tv_got_it)

        // Columns: 5 on tablets, 3 otherwise; min(maxItems, columns * 2) then gives 6 in both
        // cases.
        val itemCount = if (TabletUtils.isTablet(activity)) 5 else 3

        val spanCount = min(maxItems, itemCount * 2)
        fakeRcy.layoutManager = GridLayoutManager(activity, itemCount)

        this.activity?.let { activity ->
            fakeRcy.addItemDecoration(SpacingItemDecoration(activity))
        }

        // With no item animator, the frequent notifyItemRangeChanged calls redraw cells at once
        // instead of playing change animations.
        fakeRcy.itemAnimator = null

        val itemWidth = activity.resources.displayMetrics.widthPixels * 1F / itemCount

        val itemHeight = itemWidth / 3 * 4

        val offsetX = activity.resources.getDisplayMetrics().widthPixels * (if (TabletUtils.isTablet(activity)) 0.15F else 0.2F)

        // Example, 1080 px phone: cells 360 by 480, offsetX 216, offsetY 216 / 78 * 88 ≈ 243.7, so
        // startX 144 and startY ≈ 236.3.
        val offsetY = offsetX / 78 * 88

        val startX = itemWidth - offsetX

        val startY = itemHeight - offsetY

        adapter = PhotoGridAdapter(
            activity,
            spanCount
        )

        val permissionTvHint = view.findViewById<View>(R.id.tv_visible_permission_hint)

        // Level 2 removes the hint; any other level keeps its space as INVISIBLE and builds the
        // full-access description.
        if (MediaPermissions.getStoragePermissionLevel(activity) == 2) {
            DebugPrefs.getInstance(activity)
             permissionTvHint.visibility = View.GONE

        } else {
            permissionTvHint.visibility = View.INVISIBLE
            val tvDescription = view.findViewById<AppCompatTextView>(R.id.tv_permission_access_full)
            try {
                val mes = activity.resources.getString(R.string.ts_new_storage_access_full)
                // After stripping the tags, the closing tag's index moves back by the 3 characters
                // of <b>, hence i2 - 3: "ab<b>cd</b>" gives i1 2, i2 7 and a span over "cd" at
                // 2..4. Without the tags the indices are -1, setSpan throws and the catch logs it.
                val i1 = mes.indexOf("<b>")
                val i2 = mes.indexOf("</b>")
                val content = mes.replace("<b>", "").replace("</b>", "")
                val spannableString = SpannableString(content)
                val typeface = ResourcesCompat.getFont(activity, R.font.nunito_sans_semibold)!!
                val customTypefaceSpan1 =
                    StyledTypefaceSpan(typeface)
                spannableString.setSpan(customTypefaceSpan1, i1, i2 - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tvDescription.text = spannableString
            } catch (e: Exception) {
                ErrorLogger.log("pcaftat", e)
            }

        }

        fakeRcy.adapter = adapter

        handler.postDelayed(
            GestureHintRunnable(
                this,
                spanCount,
                itemCount,
                itemWidth,
                activity,
                startX,
                startY,
                itemHeight
            ),
            500L
        )

        // Clicks are throttled to one per 600 ms; action 0 dismisses this dialog.
        tvGotIt.setThrottledClickListener(600L, ViewClickAction(this, 0))


        val appSettings = AppSettings.get(activity)
        appSettings.pbShowed = true
        AppPreferences.get(appSettings.context).putBoolean("pb_is_showed_ts", true)

        AnalyticsLogger.logEvent("import", "import_guide_show")

    }

    override fun onDismiss(dialog: DialogInterface) {
        try {
            // Dropping queued callbacks keeps a hint runnable that has not fired yet from starting
            // animators after dismissal.
            handler.removeCallbacksAndMessages(null)
            touchGestureView.clearAnimation()

            progressAnimator?.cancel()
            translationXAnimator?.cancel()
            translationYAnimator?.cancel()
        } catch (e: Exception) {
        }
        super.onDismiss(dialog)
    }

    override fun onStart() {
        try {
            super.onStart()
            // The window is stretched to full size with a transparent background only when the
            // dialog, host activity and window all exist.
            dialog?.let { dialogIt ->
                activity?.let {
                    dialogIt.window?.let { win ->
                        win.setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        win.setBackgroundDrawableResource(android.R.color.transparent)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Created during construction, so it already exists when initView posts to it.
     */
    val handler = Handler(Looper.getMainLooper())
}
