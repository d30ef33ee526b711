/*
 * Runs a feedback form on top of FeedbackBaseActivity and tags its analytics by where the user
 * came from. initViews reads the "rfts" extra into problemType, derives feedbackTag from it (and,
 * for type 2, from the stored spBitmapTarget), and logs a show event. initData reads problemType,
 * so it must run after initViews; it fills the parallel problemLabels and problemTags lists from
 * one of two category enums, inflates one chip per label, and wires the text field and the submit
 * button. The submit text stays half-alpha white until isSubmittable holds, and is rechecked on
 * each text or photo change. joinSelectedTags turns the chosen chip indices back into tag strings.
 */
package pdf.scanner.scannerapp.free.pdfscanner.produce.feedback

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.context.FeedbackBaseActivity
import app.context.TypeSelectListener
import app.data.AppSettings
import app.dialog.FeedbackDialog
import app.util4.AnalyticsLogger
import app.util4.setThrottledClickListener
import cam16.TypefaceResolver
import document.GpProblemCategory
import document.ProblemCategory
import com.google.android.material.internal.FlowLayout
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * Kept open; FeedbackGPActivity extends it with its own layout and a row of stars.
 */
open class FeedbackActivity : FeedbackBaseActivity() {

    lateinit var flProblems: FlowLayout
    lateinit var ivFeedbackBt: AppCompatTextView
    lateinit var footerView: View

    /** "Pick a type" warning, shown by the submit click while no problem type is selected. */
    val llTypeUnselectedWarning: View by lazy { findViewById<View>(R.id.ll_type_unselected_warning) }

    /**
     * Overwritten from the "rfts" extra; values 1 to 4 pick both the tag and the category list,
     * while any other value keeps feedbackTag at "result" and adds no chips.
     */
    var problemType: Int = 1

    /**
     * Positions into problemLabels and problemTags; joinSelectedTags skips any position past the
     * end of problemTags.
     */
    val selectedIndices = ArrayList<Int>()
    /**
     * problemLabels and problemTags are filled together in one loop, so the label and the tag at
     * the same index describe the same category.
     */
    val problemLabels = ArrayList<String>()
    val problemTags = ArrayList<String>()

    /**
     * Used as the suffix of the analytics event name, e.g. "feedback_show_lowrate" for type 3.
     */
    var feedbackTag = "result"

    override fun getLayoutId(): Int {
        return R.layout.activity_propagate
    }

    fun isSubmittable(): Boolean {
        // Needs at least one chosen chip and at least 6 characters after trimming, e.g. "  abcde "
        // trims to 5 and fails; the hint in initData shows the same 6.
        return selectedIndices.isNotEmpty() && etFeedbackContent.text.toString().trim().length >= 6
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Any result for this request code opens a FeedbackDialog, whatever resultCode or data
            // came back.
            651 -> {
                FeedbackDialog(this, this).apply {
                    initContent()
                    show()
                }
            }
        }
    }

    override fun onDismiss(dialogInterface: DialogInterface?) {
        // Reports RESULT_OK to the caller before closing, whatever dismissed the dialog.
        setResult(Activity.RESULT_OK)
        finish()
    }

    /** Called with a problem's index when its chip is selected. */
    open fun onFeedbackTypeSelected(feedbackType: Int) {}

    override fun initViews() {
        problemType = intent.getIntExtra("rfts", 1)
        feedbackTag = when(problemType) {
            1 -> "result"
            // Types 3 and 4 reset spBitmapTarget to 0, so initData's ERROR chip later falls to its
            // else branch and shows the filter label with tag "poor_filter".
            3 -> {
                val appSettings = AppSettings.getInstance(this@FeedbackActivity)
                appSettings.spBitmapTarget = 0
                "lowrate"
            }
            // Type 2 keeps the stored value: 2 gives "filter", 1 gives "crop", and anything else,
            // 3 included, gives "ocr".
            2 -> {
                val appSettings = AppSettings.getInstance(this@FeedbackActivity)
                val feedbackFrom = appSettings.spBitmapTarget

                when (feedbackFrom) {
                    2 -> "filter"
                    1 -> "crop"
                    else -> "ocr"
                }
            }
            4 -> {
                val appSettings = AppSettings.getInstance(this@FeedbackActivity)
                appSettings.spBitmapTarget = 0
                "setting"
            }
            else -> {
                feedbackTag
            }
        }
        AnalyticsLogger.logFeedback("feedback_show_$feedbackTag")
    }

    override fun initData() {
        flProblems = findViewById(R.id.panel_problems)
        ivFeedbackBt = findViewById(R.id.btn_trace)
        // Starts dimmed because no chip is selected yet.
        ivFeedbackBt.setTextColor(Color.argb(128, 255, 255, 255))
        footerView = findViewById(R.id.ll_footer)
        super.initData()

        when(problemType) {
            1 -> {
                // Enum declaration order fixes chip order, so chip index i maps to tag i.
                for (problemType in ProblemCategory.values()) {
                    problemLabels.add(
                        when (problemType) {
                            ProblemCategory.TRANSLATION_ERROR -> getString(R.string.err_translate)
                            ProblemCategory.DETECTION_ERROR -> getString(R.string.err_detect)
                            ProblemCategory.PAGE_STATE -> getString(R.string.err_page)
                            ProblemCategory.NAVIGATION_ERROR -> getString(R.string.err_nav)
                            else -> getString(R.string.issue_label_other)
                        }
                    )
                    problemTags.add(
                        when (problemType) {
                            ProblemCategory.TRANSLATION_ERROR -> "crop"
                            ProblemCategory.DETECTION_ERROR -> "poor_filter"
                            ProblemCategory.PAGE_STATE -> "ocr"
                            ProblemCategory.NAVIGATION_ERROR -> "slow"
                            else -> "others"
                        }
                    )
                }
            }
            2, 3, 4 -> {
                for (problemType in GpProblemCategory.values()) {
                    problemLabels.add(
                        when (problemType) {
                            // Label and tag both follow spBitmapTarget: 1 gives crop, 3 gives OCR,
                            // and any other value gives filter.
                            GpProblemCategory.ERROR -> {
                                val appSettings = AppSettings.getInstance(this@FeedbackActivity)
                                when (appSettings.spBitmapTarget) {
                                    1 -> getString(R.string.error_crop)
                                    3 -> getString(R.string.issues_ocr)
                                    else -> getString(R.string.err_filter)
                                }
                            }
                            GpProblemCategory.SLOW -> getString(R.string.title_loading)
                            GpProblemCategory.CRASH -> getString(R.string.reason_crash)
                            else -> getString(R.string.issue_label_other)
                        }
                    )
                    problemTags.add(
                        when (problemType) {
                            GpProblemCategory.ERROR -> {
                                val appSettings = AppSettings.getInstance(this@FeedbackActivity)
                                when (appSettings.spBitmapTarget) {
                                    1 -> "crop"
                                    3 -> "ocr"
                                    else -> "poor_filter"
                                }
                            }
                            GpProblemCategory.SLOW -> "slow"
                            GpProblemCategory.CRASH -> "crash&bug"
                            else -> "others"
                        }
                    )
                }
            }
        }
        run {
            // Each chip is inflated with no parent, added to the flow layout, and given its own
            // index i in a 600 ms throttled TypeSelectListener.
            problemLabels.forEachIndexed { i, label ->
                val button = layoutInflater.inflate(R.layout.layout_tip, null) as AppCompatTextView
                button.text = label
                flProblems.addView(button)
                button.setThrottledClickListener(600L, block = TypeSelectListener(button, this, i))
            }
        }
        etFeedbackContent.hint = getString(R.string.placeholder_teaser, "6")
        etFeedbackContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(e: Editable?) {
                // The font follows the untrimmed length while the color follows the trimmed check,
                // so "   " shows bold text but keeps the button dimmed.
                if (e != null) {
                    etFeedbackContent.setTypeface(
                            TypefaceResolver.getFont(
                                if (e.length > 0) R.font.bold else R.font.regular,
                                this@FeedbackActivity))
                    ivFeedbackBt.setTextColor(if (isSubmittable()) Color.WHITE else Color.argb(128, 255, 255, 255))
                }
            }
        })
        ivFeedbackAddPhotos.setBackgroundResource(R.drawable.ic_btn_add_photo)
        // The submit tap is throttled to 600 ms and passed to ViewEventHandler with code 8.
        ivFeedbackBt.setThrottledClickListener(600L, block = app.click.ViewEventHandler(this, 8))
    }

    /**
     * If this runs before initData has bound ivFeedbackBt, the lateinit read throws and the catch
     * drops the exception.
     */
    final override fun onPhotoListChanged() {
        try {
            ivFeedbackBt.setTextColor(if (isSubmittable()) Color.WHITE else Color.argb(128, 255, 255, 255))
        } catch (e: Exception) {
        }
    }

    /**
     * Example: selectedIndices [0, 2] in type 1 gives "crop,poor_filter," and then
     * "crop,poor_filter" once the trailing comma is removed; an empty selection yields "".
     */
    fun joinSelectedTags(): String {
        return StringBuilder().run {
            selectedIndices.forEach { index ->
                if (problemTags.size > index) {
                    append("${problemTags[index]},")
                }
            }
            this.toString()
        }.removeSuffix(",")
    }
}
