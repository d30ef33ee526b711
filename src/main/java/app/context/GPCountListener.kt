/*
 * Star click: sets selectedStars to the zero-based index plus one (index 2 gives 3) and redraws
 * the stars.
 */
package app.context

import android.view.View
import pdf.scanner.scannerapp.free.pdfscanner.produce.feedback.FeedbackGPActivity

class GPCountListener(private val activity: FeedbackGPActivity, private val pageIndex: Int) : (View) -> Unit {
	override fun invoke(view: View) {
		activity.selectedStars = pageIndex + 1
		activity.updateStarViews()
	}
}
