/*
 * Shows a panel of ID card choices that keeps one entry selected, restyles its items and reports
 * taps. The init block fills two item views and three type codes, paired by index, and
 * selectedIndex points into both lists. A tap on a different item, setCurrentIdType and
 * refreshSelection all restyle every item from selectedIndex, but only the tap calls
 * selectedListener. getCurrentIdType reads the code back and falls back to the first code when
 * selectedIndex is out of range.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.capture

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.iterator
import androidx.core.content.res.ResourcesCompat
import document.AiDocumentType
import pdf.scanner.scannerapp.free.pdfscanner.R
import app.util4.setDefaultThrottledClickListener

class IDCardTypeView(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs, 0) {

    /**
     * Tappable items; position i here pairs with idTypes[i].
     */
    private val itemViews = ArrayList<ViewGroup>()
    /**
     * Type codes by position; this list holds one more entry than itemViews, so the code at index
     * 2 has no item to tap or highlight.
     */
    internal val idTypes = ArrayList<Int>()
    /**
     * Index into itemViews and idTypes; it can become -1 after setCurrentIdType finds no matching
     * code.
     */
    internal var selectedIndex = DEFAULT_ID_TYPE_INDEX
    internal var selectedListener: OnIdCardTypeSelectedListener? = null

    init {
        val view =
            LayoutInflater.from(context).inflate(R.layout.view_id_card_type, this, true)
        val frontIdView = view.findViewById<ViewGroup>(R.id.view_front_id)
        val indeIdView = view.findViewById<ViewGroup>(R.id.view_indonesia_ktp)
        val close = view.findViewById<ViewGroup>(R.id.close)

        // The front item and code 9 take index 0, which is the default selection.
        itemViews.add(frontIdView)
        idTypes.add(9)

        // The second item pairs with code 10, and code 11 is appended with no item of its own.
        itemViews.add(indeIdView)
        idTypes.add(10)
        idTypes.add(11)

        // Only finishes when hosted by CameraActivity; in any other context the tap does
        // nothing.
        close.setDefaultThrottledClickListener {
            (it.context as? CameraActivity)?.finish()
        }

        // Styles each item once from the starting selection, then wires its tap.
        itemViews.forEachIndexed { index, group ->
            updateItemStyle(group, index == selectedIndex)
            group.setDefaultThrottledClickListener {
                // A tap on the item that is already selected is ignored, so the listener fires
                // only when the selection really changes.
                if (selectedIndex != index) {
                    selectedIndex = index
                    itemViews.forEachIndexed { i, vg ->
                        updateItemStyle(vg, i == selectedIndex)
                    }
                    // The listener takes the item's ID type code (the panel reads it as a card type).
                    selectedListener?.onIdCardTypeSelected(idTypes[index])
                }
            }
        }
    }

    /**
     * Restyles every item from selectedIndex without notifying the listener; setCurrentIdType
     * calls it after changing the index.
     */
    fun refreshSelection() {
        itemViews.forEachIndexed { i, vg ->
            updateItemStyle(vg, i == selectedIndex)
        }
    }

    /**
     * Restyles only the direct children of an item: image children get a tint and text children
     * get a color and a medium or regular font, depending on isSelected. Other kinds of children
     * and nested views are left as they are. An exception while tinting is caught, and the loop
     * moves on to the next child.
     */
    private fun updateItemStyle(group: ViewGroup, isSelected: Boolean) {
        val iterator = group.iterator()
        while (iterator.hasNext()) {
            when (val it = iterator.next()) {
                is AppCompatImageView -> {
                    try {
                        val colorInt = if (isSelected) {
                            Color.parseColor("#107DFF")
                        } else {
                            Color.parseColor("#FFFFFF")
                        }
                        it.imageTintList = ColorStateList.valueOf(colorInt)
                    } catch (e: Exception) {

                    }
                }

                is AppCompatTextView -> {
                    it.setTextColor(
                        if (isSelected) Color.parseColor("#107DFF") else Color.parseColor("#88FFFFFF")
                    )
                    val typeface = if (isSelected) {
                        ResourcesCompat.getFont(context, R.font.ag_medium)
                    } else {
                        ResourcesCompat.getFont(context, R.font.ag_regular)
                    }
                    it.typeface = typeface
                }
            }
        }
    }

    /**
     * Selects the item whose code matches the given type. Ordinals 7, 8 and 9 are first replaced
     * by the primary, secondary and tertiary ID card types, and any other type is looked up by its
     * own code. With no match, indexOf gives -1, so no item is highlighted and getCurrentIdType
     * returns idTypes[0]. The listener is not called.
     */
    fun setCurrentIdType(cacheAiDocumentType: AiDocumentType) {
        // Map these document types onto the ID card types listed in this view
        val idCardType = when (cacheAiDocumentType.ordinal) {
            7 -> AiDocumentType.TYPE_ID_CARD_PRIMARY
            8 -> AiDocumentType.TYPE_ID_CARD_SECONDARY
            9 -> AiDocumentType.TYPE_ID_CARD_TERTIARY
            else -> cacheAiDocumentType
        }
        selectedIndex = idTypes.indexOf(idCardType.code)
        refreshSelection()
    }

    /**
     * Example: a selectedIndex of -1 or 5 is outside idTypes, so the result is idTypes[0], which
     * is 9.
     */
    fun getCurrentIdType() = idTypes.getOrElse(selectedIndex) { idTypes[DEFAULT_ID_TYPE_INDEX] }

    fun setOnIDCardTypeSelectedListener(onIDCardTypeSelectedListener: OnIdCardTypeSelectedListener) {
        this.selectedListener = onIDCardTypeSelectedListener
    }


    /**
     * Called only from a tap that changes the selection; despite its name, the argument is a type
     * code from idTypes.
     */
    interface OnIdCardTypeSelectedListener {
        fun onIdCardTypeSelected(index: Int)
    }

    companion object {
        private const val DEFAULT_ID_TYPE_INDEX = 0
    }

}
