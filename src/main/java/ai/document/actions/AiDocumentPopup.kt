/*
 * Builds and shows a focusable dropdown popup of document actions next to an image anchor, placing
 * it above or below based on the anchor's screen position. The popup appears as soon as the
 * constructor runs. The move and duplicate rows get click listeners that receive this object and
 * the PopupWindow.
 */
package ai.document.actions

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import app.ui2.BaseActivity
import pdf.scanner.scannerapp.free.pdfscanner.R

class AiDocumentPopup(
        activity:BaseActivity,
        anchorView: AppCompatImageView,
        @JvmField val listener: PopupActionListener
) {


    init {
        val popupView = LayoutInflater.from(activity).inflate(R.layout.popup_ai_document_actions, null, false)
        val popupMargin = activity.resources.getDimension(R.dimen.ai_document_popup_margin) * 2
        // Estimated height of three item rows plus the margin on both sides, used because the
        // inflated popup view has not been measured yet.
        val popupMeasureHeight = activity.resources.getDimension(R.dimen.ai_document_popupItem_height) * 3 + popupMargin

        val screenHeight = activity.resources.displayMetrics.heightPixels
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)

        // Example: a 2000 px screen, anchor top at 1700 and popup height 400 give -100, which is
        // below 100 (a quarter of 400), so the popup is shifted up by its own height plus the
        // anchor's.
        val availableSpaceBelow = screenHeight - location[1] - popupMeasureHeight
        // Not enough room below the anchor: show the popup above it
        val yOffset = if (availableSpaceBelow < popupMeasureHeight / 4) {
            (-popupMeasureHeight - anchorView.height).toInt()
        } else {
            -(16 * activity.resources.displayMetrics.density + 0.5).toInt()
        }

        val popupWindow = PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true
        ).also { popup ->
            popup.isOutsideTouchable = true
            popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            popup.showAsDropDown(anchorView, 0, yOffset, Gravity.END)
        }

        popupView.findViewById<View>(R.id.moveItem).setOnClickListener(SwitchClickListener(0, this, popupWindow))
        popupView.findViewById<View>(R.id.duplicateItem).setOnClickListener(SwitchClickListenerAlt(0, this, popupWindow))
    }


    interface PopupActionListener {
        fun onOptionOne()
        fun onOptionTwo()
    }
}
