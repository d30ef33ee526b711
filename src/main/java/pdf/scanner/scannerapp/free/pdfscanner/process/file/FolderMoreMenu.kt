/*
 * Builds and shows a small popup menu as soon as an instance is constructed, so there is nothing
 * to call afterwards. The init block inflates the menu layout and shows it as a focusable
 * drop-down aligned to the anchor's end edge. It then wires three rows to listener objects that
 * each receive this menu and the popup, and hides rows according to the two constructor flags. The
 * host receives the menu's actions by implementing the nested listener interface.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.file

import ai.document.actions.FilterSaveClickListener
import ai.document.actions.PaywallClickListener
import ai.document.actions.PopupDismissListener
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.core.view.GravityCompat
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * Constructing an instance has the side effect of showing the popup. Neither flag is stored, so
 * rows can't be shown or hidden later.
 */
class FolderMoreMenu(
    val context: Context,
    val anchorView: View,
    hideActions: Boolean,
    @JvmField val listener: FolderMoreMenuListener,
    showFirstOption: Boolean
) {
    /**
     * The host activity implements these callbacks. The menu keeps a reference to the
     * implementation in the public listener field.
     */
    interface FolderMoreMenuListener {
        fun onCreateFolder()
        fun onDeleteFolders()
        fun onEnterSelection()
    }

    init {
        val layoutInflater =
            LayoutInflater.from(context)
        val contentView = layoutInflater.inflate(R.layout.popup_ai_more, null, false)

        // The last argument makes the popup focusable, so it takes touches and back presses while
        // it is open.
        val popupWindow = PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT, true)
        popupWindow.isOutsideTouchable = true
        // A background drawable is set alongside isOutsideTouchable so that a tap outside the
        // popup dismisses it. The transparent colour leaves the layout's own background visible.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Shift the popup up by 16dp so it overlaps the anchor
        val density = context.resources.displayMetrics.density
        // Converts 16dp to pixels, rounding to the nearest pixel by adding 0.5 before truncating.
        // For example, at density 3 the value is 48.5, which becomes 48.
        val offset = (16.0f * density + 0.5).toInt()
        // The negative y offset moves the popup up by that many pixels from its normal spot below
        // the anchor.
        popupWindow.showAsDropDown(anchorView, 0, -offset, GravityCompat.END)

        contentView.findViewById<View>(R.id.tv_change_password)
            .setOnClickListener(FilterSaveClickListener(0, this, popupWindow))
        contentView.findViewById<View>(R.id.tv_change_password)
            .setVisibility(if (showFirstOption) View.VISIBLE else View.GONE)
        val paywallView = contentView.findViewById<View>(R.id.tv_set_top)
        paywallView.setOnClickListener(PaywallClickListener(0, this, popupWindow))
        val lockView = contentView.findViewById<View>(R.id.tv_set_lock)
        lockView.setOnClickListener(PopupDismissListener(this, popupWindow))
        // hideActions controls this row and the tv_set_top row together, while showFirstOption
        // controls only the first row.
        lockView.setVisibility(if (hideActions) View.GONE else View.VISIBLE)

        paywallView.setVisibility(if (hideActions) View.GONE else View.VISIBLE)
    }
}
