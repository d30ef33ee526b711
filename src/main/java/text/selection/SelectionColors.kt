/*
 * Pairs a handle color with a selection background color as a value type. Two instances are equal
 * when both colors match. The hash combines both colors with the multiplier 31, which keeps it
 * consistent with equals for use in maps or in state comparisons.
 */
package text.selection

import androidx.compose.ui.graphics.Color

class SelectionColors(
    val handleColor: Color,
    val backgroundColor: Color,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectionColors) return false

        if (handleColor != other.handleColor) return false
        if (backgroundColor != other.backgroundColor) return false

        return true
    }

    override fun hashCode(): Int {
        var result = handleColor.hashCode()
        result = 31 * result + backgroundColor.hashCode()
        return result
    }

    override fun toString(): String {
        // The labels read selectionHandleColor and selectionBackgroundColor rather than the
        // property names.
        return "SelectionColors(" +
                "selectionHandleColor=$handleColor, " +
                "selectionBackgroundColor=$backgroundColor" +
                ")"
    }
}
