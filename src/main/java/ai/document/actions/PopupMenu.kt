/*
 * Inflates the folder action layout into a focusable popup dropped under the more button, then
 * wires the popup's three items to click handlers. All of this happens in the constructor, so
 * building a PopupMenu shows it at once. The move and delete handlers receive this menu and the
 * popup window, and the menu keeps the callback as a public field.
 */
package ai.document.actions

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * A folder's more menu (move, rename, delete) under its more button. Only a folder without
 * subfolders can be moved, so the move item is dimmed otherwise (the host then explains why).
 */
class PopupMenu(
    activity: Activity,
    anchorView: AppCompatImageView,
    canMove: Boolean,
    @JvmField val callback: PopupMenuCallback
) {

    /**
     * The host's side of the menu; the item handlers reach it through the public callback field.
     */
    interface PopupMenuCallback {
        fun onEdit()
        fun onDelete()
        fun onShare()
    }

    init {
        val popupView = LayoutInflater.from(activity).inflate(R.layout.popup_melbeno_actions, null, false)
        // The last argument makes the popup focusable, so it takes key events such as back while
        // it is open.
        val popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true
        ).also { popup ->
            popup.isOutsideTouchable = true
            // A transparent background keeps the layout's own look while giving the window a
            // background for its outside-touch handling.
            popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Gravity.END lines the popup up with the anchor's end edge instead of its start edge.
            popup.showAsDropDown(anchorView, 0, 0, Gravity.END)
        }
        val moveItem = popupView.findViewById<View>(R.id.folderMoveItem)
        // The item stays clickable when dimmed, because its listener is set either way.
        moveItem.alpha = if (canMove) 1f else 0.5f
        moveItem.setOnClickListener(SwitchClickListenerD(0, this, popupWindow))
        popupView.findViewById<View>(R.id.folderRenameItem).setOnClickListener {
            callback.onDelete()
            popupWindow.dismiss()
        }
        popupView.findViewById<View>(R.id.folderDeleteItem).setOnClickListener(SwitchClickListenerE(0, this, popupWindow))
    }
}
