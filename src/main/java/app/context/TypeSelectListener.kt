/*
 * Toggles one feedback-type label and keeps the activity's selectedIndices in step with it. A
 * newly selected type is added once and reported through onFeedbackTypeSelected, and deselecting
 * removes it.
 */
package app.context

import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import pdf.scanner.scannerapp.free.pdfscanner.produce.feedback.FeedbackActivity

class TypeSelectListener(
    private val typeLabel: AppCompatTextView,
    private val feedbackActivity: FeedbackActivity,
    private val typeValue: Int
) : (AppCompatTextView) -> Unit {

    override fun invoke(v: AppCompatTextView) {
        typeLabel.isSelected = !typeLabel.isSelected
        if (typeLabel.isSelected && !feedbackActivity.selectedIndices.contains(typeValue)) {
            feedbackActivity.selectedIndices.add(typeValue)
            feedbackActivity.onFeedbackTypeSelected(typeValue)
        } else if (feedbackActivity.selectedIndices.contains(typeValue) && !typeLabel.isSelected) {
            feedbackActivity.selectedIndices.remove(typeValue)
        }
        // The submit text is white when isSubmittable() is true, otherwise white at alpha 128 of
        // 255, roughly half opacity.
        feedbackActivity.ivFeedbackBt.setTextColor(
            if (feedbackActivity.isSubmittable()) Color.WHITE else Color.argb(128, 255, 255, 255)
        )
        val llTypeUnselectedWarning = feedbackActivity.llTypeUnselectedWarning
        // The missing-type warning is only ever hidden here, once at least one type is selected.
        if (llTypeUnselectedWarning.getVisibility() == View.VISIBLE && !feedbackActivity.selectedIndices.isEmpty()) {
            llTypeUnselectedWarning.visibility = View.GONE
        }
    }
}
