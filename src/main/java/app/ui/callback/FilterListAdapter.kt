package app.ui.callback

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Touching the feature sheet's text field starts the free-text request: the field, footer and
 * done state follow.
 */
class FilterListAdapter(private val sheet: FeatureBottomSheet) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP && !sheet.isSearching) {
            sheet.isSearching = true
            sheet.footerView?.visibility = View.VISIBLE
            sheet.updateDoneButton()
        }
        return false
    }
}
