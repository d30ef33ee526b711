/*
 * Edit text that reports copy, cut and share-text menu actions to an optional listener before
 * letting the framework perform them.
 */
package pdf.scanner.scannerapp.free.pdfscanner.view

import app.util4.AnalyticsLogger
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class CopiedTextView(
    context: Context,
    attrs: AttributeSet?
) : AppCompatEditText(context, attrs, android.R.attr.editTextStyle) {
    var menuItemClickListener: OnTextMenuItemClickListener? = null

    override fun onTextContextMenuItem(id: Int): Boolean {
        if (id == android.R.id.copy || android.R.id.cut == id || android.R.id.shareText == id) {
            // Analytics and the callback run only when a listener is set; super is called in every
            // case, so the action still happens and its result is returned.
            if (menuItemClickListener != null) {
                AnalyticsLogger.logToolsUse()
                menuItemClickListener!!.onMenuItem(id)
            }
        }
        return super.onTextContextMenuItem(id)
    }

    fun setOnTextMenuItemClickListener(listener: OnTextMenuItemClickListener?) {
        this.menuItemClickListener = listener
    }

    interface OnTextMenuItemClickListener {
        fun onMenuItem(id: Int)
    }
}
