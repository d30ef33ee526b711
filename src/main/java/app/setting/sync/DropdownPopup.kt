/*
 * Constructing this class inflates a theme-toggle menu and shows it right away as a focusable
 * popup below the anchor, aligned to the anchor's end edge. No separate show call exists or is
 * needed. Every direct child of the container gets a throttled click listener backed by an
 * ActivityActionRouter built from this popup, and each child is marked selected.
 */
package app.setting.sync

import pdf.scanner.scannerapp.free.pdfscanner.R
import ai.document.actions.ActivityActionRouter
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import app.util4.setDefaultThrottledClickListener

class DropdownPopup
    (
    private val context: Context,
    private val anchorView: View
) {
    val popupWindow : PopupWindow
    val contentContainer : ViewGroup
    init {

        val inflater = LayoutInflater.from(context)
        val contentView = inflater.inflate(R.layout.menu_theme_toggle, null, false)
        contentContainer = contentView.findViewById(R.id.container)

        val childCount = contentContainer.childCount

        for(i in 0 until childCount)
        {
            val child = contentContainer.getChildAt(i)
            val action = ActivityActionRouter(this, 6)
            setDefaultThrottledClickListener(action, child)
            child.isSelected = true
        }

        popupWindow = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        ).apply {
            // Because the popup is focusable and outside-touchable and has a background set, a tap
            // outside it dismisses it. The transparent drawable leaves the inflated layout's own
            // look unchanged.
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // This lifts the popup by 16dp converted to pixels and rounded. For example, density 2.0
        // gives 16*2+0.5 = 32.5, which truncates to 32, so the offset is -32.
        val yOffsetPx = -(16 * context.resources.displayMetrics.density + 0.5).toInt()
        popupWindow.showAsDropDown(anchorView, 0, yOffsetPx, Gravity.END)
    }


}
