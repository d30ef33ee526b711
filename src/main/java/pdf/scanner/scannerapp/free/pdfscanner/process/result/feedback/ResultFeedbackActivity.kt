/*
 * Builds a feedback form where the user toggles problem categories as chips in a flow layout,
 * types details and attaches photos. Each change re-evaluates canSubmit and tints the submit
 * button solid white when feedback can be sent or half-transparent white when not. The
 * selectedProblems list is shared state: ProblemToggleHandler writes it, while canSubmit and
 * SubmitClickHandler read it. Submitting with too little input reveals a warning; otherwise a
 * feedback email is sent. When a result with request code 651 comes back, a dialog is shown, and
 * its dismissal finishes the screen with RESULT_OK.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.result.feedback

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import app.context.FeedbackBaseActivity as BaseActivity
import document.ProblemCategory as FeedbackProblem
import app.util4.sendFeedbackEmail
import app.dialog.FeedbackDialog as FeedbackResultDialog
import com.google.android.material.internal.FlowLayout
import analytics.EventLogger as Tracker
import pdf.scanner.scannerapp.free.pdfscanner.R
import app.util4.setThrottledClickListener as clickWithTrigger

/**
 * Description: 结果页输入反馈界面
 */

class ResultFeedbackActivity : BaseActivity() {

    /**
     * Holds categories in the order they were tapped, which is also their order in the email
     * title; the contains checks in ProblemToggleHandler keep entries unique.
     */
    val selectedProblems = ArrayList<FeedbackProblem>()

    override fun getLayoutId() = R.layout.activity_feedback_result

    /**
     * The three lateinit views are assigned before super.initData(), so they are already set
     * before it runs.
     */
    override fun initData() {
        flProblems = findViewById(R.id.fl_problems)
        ivFeedbackBt = findViewById(R.id.iv_feedback)
        // Alpha 128 white is the "cannot submit yet" tint; the button stays clickable so a tap can
        // show the warning.
        ivFeedbackBt.setTextColor(Color.argb(128, 255, 255, 255))
        llTypeUnselectedWarning = findViewById(R.id.ll_type_unselected_warning)

        super.initData()

        // Inflates one chip per enum constant, in declaration order, and labels it with the string
        // chosen in the when below.
        FeedbackProblem.values().forEach { problem ->
            val problemTv = layoutInflater.inflate(
                R.layout.item_feedback_problem,
                null
            ) as AppCompatTextView
            val identifier = getString(
                when (problem) {
                    FeedbackProblem.TRANSLATION_ERROR -> R.string.auto_crop
                    FeedbackProblem.DETECTION_ERROR -> R.string.filter
                    FeedbackProblem.PAGE_STATE -> R.string.ocr
                    FeedbackProblem.NAVIGATION_ERROR -> R.string.process_speed
                    FeedbackProblem.OTHER -> R.string.something_else
                }
            )
            problemTv.text = identifier
            flProblems.addView(problemTv)
            // Each chip gets its own handler bound to that chip and its category.
            problemTv.clickWithTrigger { ProblemToggleHandler(problemTv, problem, this).invoke(it) }
        }

        etFeedbackContent.hint = getString(R.string.please_tell_more_details)
        // Only afterTextChanged acts: it swaps to the bold font while text is present and re-tints
        // the button, since the text can decide canSubmit when OTHER is the only category.
        etFeedbackContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    etFeedbackContent.typeface = ResourcesCompat.getFont(
                        this@ResultFeedbackActivity,
                        if (s.isNotEmpty()) R.font.lato_bold else R.font.lato_regular
                    )
                    ivFeedbackBt.setTextColor(if (canSubmit()) Color.WHITE else Color.argb(128, 255, 255, 255))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no-op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // no-op
            }

        })

        ivFeedbackAddPhotos.setBackgroundResource(R.drawable.shape_bg_bt_gray_deep_small)

        ivFeedbackBt.clickWithTrigger { SubmitClickHandler().invoke(it) }
    }

    /**
     * Logs that the feedback prompt was shown.
     */
    override fun initViews() = logFeedbackPrompt()

    fun logFeedbackPrompt() {
        Tracker.log("\u7528\u6237\u6ee1\u610f\u5ea6\u95ee\u8be2", "ask_feedback_show")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code is only passed to super.
        if (requestCode == 651) {
            FeedbackResultDialog(this, this).also {
                it.initContent()
                it.show()
            }
        }
    }

    /**
     * True if any photo is attached, or if a category is chosen that is not OTHER alone. For
     * example, with no photos, [OTHER] plus the text "  " trims to empty and gives false, while
     * [OTHER, PAGE_STATE] gives true with no text.
     */
    fun canSubmit(): Boolean {
        return photoUris.isNotEmpty()
                || (selectedProblems.isNotEmpty()
                && (selectedProblems.size > 1
                || !selectedProblems.contains(FeedbackProblem.OTHER)
                || etFeedbackContent.text.toString().trim().isNotEmpty()))
    }

    lateinit var flProblems: FlowLayout
    lateinit var ivFeedbackBt: AppCompatTextView
    lateinit var llTypeUnselectedWarning: View

    /**
     * Recomputes the button tint whenever the attached photos change; any exception thrown here is
     * swallowed.
     */
    override fun onPhotoListChanged() {
        try {
            ivFeedbackBt.setTextColor(if (canSubmit()) Color.WHITE else Color.argb(128, 255, 255, 255))
        } catch (ignored: Exception) {
        }
    }

    /**
     * Flips the chip's selected state and mirrors it into selectedProblems; the v argument is not
     * read, toggledView is used instead.
     */
    class ProblemToggleHandler(
        private val toggledView: AppCompatTextView,
        private val problem: FeedbackProblem,
        private val activity: ResultFeedbackActivity
    ) : (AppCompatTextView) -> Unit {

        override fun invoke(v: AppCompatTextView) {
            toggledView.isSelected = !toggledView.isSelected
            if (toggledView.isSelected && !activity.selectedProblems.contains(problem)) {
                activity.selectedProblems.add(problem)
            } else if (activity.selectedProblems.contains(problem) && !toggledView.isSelected) {
                activity.selectedProblems.remove(problem)
            }

            activity.ivFeedbackBt.setTextColor(if (activity.canSubmit()) Color.WHITE else Color.argb(128,
                255,
                255,
                255))

            // The warning is hidden only here, once a toggle makes the form submittable; text or
            // photo changes leave it showing.
            if (activity.llTypeUnselectedWarning.visibility == View.VISIBLE) {
                if (activity.canSubmit()) {
                    activity.llTypeUnselectedWarning.visibility = View.GONE
                }
            }
        }
    }

    private inner class SubmitClickHandler : (AppCompatTextView) -> Unit {
        override fun invoke(v: AppCompatTextView) {
            // An invalid form shows the warning and returns without sending anything.
            if (!canSubmit()) {
                llTypeUnselectedWarning.visibility = View.VISIBLE
                Handler().postDelayed({
                    // bring the warning into view once it has been laid out
                    llTypeUnselectedWarning.requestRectangleOnScreen(
                        Rect(0, 0, llTypeUnselectedWarning.width, llTypeUnselectedWarning.height)
                    )
                }, 100)
                return
            } else {
                // Sends the trimmed text and photos, with a title built from the selected
                // categories joined by commas.
                sendFeedbackEmail(
                    this@ResultFeedbackActivity,
                    etFeedbackContent.text.toString().trim(),
                    photoUris,
                    feedbackTitle = StringBuilder().apply {
                        selectedProblems.forEach {
                            append(when (it) {
                                FeedbackProblem.TRANSLATION_ERROR -> "Auto crop"
                                FeedbackProblem.DETECTION_ERROR -> "Filter"
                                FeedbackProblem.PAGE_STATE -> "OCR"
                                FeedbackProblem.NAVIGATION_ERROR -> "Process speed"
                                FeedbackProblem.OTHER -> "Others"
                            })
                            append(',')
                        }
                    }.toString().substringBeforeLast(",")
                )
            }
        }
    }

    /**
     * Dismissing the result dialog ends the screen with RESULT_OK.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        setResult(Activity.RESULT_OK)
        finish()
    }
}
