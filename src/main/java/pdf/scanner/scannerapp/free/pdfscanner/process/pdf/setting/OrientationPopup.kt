/*
 * Shows a dropdown list of page orientations under an anchor view as soon as the object is
 * constructed, and marks the orientation passed in as selected. Each child of the inflated
 * container is matched by its position to the same position in PageOrientation.entries, and both
 * the init block and onClick rely on that index mapping. A tap on a different entry is reported
 * through OrientationCallback and logged, and every tap closes the popup.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.pdf.setting

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import pagesetup.PageOrientation
import pdf.scanner.scannerapp.free.pdfscanner.R
import app.strings.ResourceStrings
import ui.PopupDismissListener
import app.util4.AnalyticsLogger
import java.util.ArrayList
import java.util.Locale

class OrientationPopup(
    val context: Context,
    val anchor: View,
    val orientation: PageOrientation,
    val callback: OrientationCallback?
) : View.OnClickListener {
    /**
     * Stays -1 when no child matches the given orientation, so any tap then counts as a change.
     */
    var selectedIndex = -1
    val container: ViewGroup
    val popupWindow: PopupWindow

    init {
        val contentView: View =
            LayoutInflater.from(context).inflate(R.layout.view_list_popup_orientation, null, false)
        val displayList: MutableList<PageOrientation> = ArrayList()
        displayList.addAll(PageOrientation.entries)
        container = contentView.findViewById<ViewGroup>(R.id.ll_container)
        val size: Int = container.getChildCount()
        // Child i gets the label of entry i and stands for it, so the container must have no more
        // children than PageOrientation has entries.
        for (i in 0..<size) {
            val child: View = container.getChildAt(i)
            child.setOnClickListener(this)
            val index: Int = container.indexOfChild(child)
            (child as TextView).setText(ResourceStrings.labelForSort(displayList[index], context))
            child.setSelected(orientation == displayList[index])
            if (child.isSelected) {
                selectedIndex = index
            }
        }
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.setOutsideTouchable(true)
        popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))


        val displayMetrics = context.resources.displayMetrics
        // Lifts the popup 8dp above the anchor's bottom edge, rounded to whole pixels; at density
        // 2.0 this gives 8*2+0.5 = 16.5, truncated to 16, so the offset is -16.
        val yOffsetPx = -(8 * displayMetrics.density + 0.5f).toInt()

        popupWindow.showAsDropDown(anchor, 0, yOffsetPx, Gravity.END)
        popupWindow.setOnDismissListener(PopupDismissListener(this))
    }

    public override fun onClick(v: View?) {
        val index: Int = container.indexOfChild(v)
        // Tapping the entry that is already selected sends no callback or event, but the popup is
        // still dismissed.
        if (selectedIndex != index) {
            val displayList: MutableList<PageOrientation?> = ArrayList<PageOrientation?>()
            displayList.addAll(PageOrientation.values())
            callback!!.onOrientationSelected(displayList.get(index)!!)
            (AnalyticsLogger.getInstance().logPdfSettings(
                ("pdfsettings_orientation_click_"
                        + (displayList.get(index)!!.name.lowercase(Locale.ROOT)))
            ))
        }
        popupWindow.dismiss()
    }

    interface OrientationCallback {
        fun onOrientationSelected(orientation: PageOrientation)
        fun onDismiss()
    }
}
