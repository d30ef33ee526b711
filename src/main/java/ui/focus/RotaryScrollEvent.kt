package ui.focus

import app.scope.FocusAwareEvent

/**
 * A [FocusAwareEvent] that represents a rotary scroll event.
 *
 * @property verticalScrollPixels The amount of pixels to scroll the component vertically when
 * this event reaches it
 * @property horizontalScrollPixels The amount of pixels to scroll the component horizontally when
 * this event reaches it
 * @property uptimeMillis the time the event was created
 */
class RotaryScrollEvent(
    val verticalScrollPixels: Float,
    val horizontalScrollPixels: Float,
    val uptimeMillis: Long
) : FocusAwareEvent {

    /**
     * Two events are equal only when both scroll amounts and the timestamp all match.
     */
    override fun equals(other: Any?): Boolean =
        other is RotaryScrollEvent &&
            other.verticalScrollPixels == verticalScrollPixels &&
            other.horizontalScrollPixels == horizontalScrollPixels &&
            other.uptimeMillis == uptimeMillis

    /**
     * Combines the same three fields that equals compares, using the usual multiplier of 31.
     */
    override fun hashCode(): Int {
        var result = verticalScrollPixels.hashCode()
        result = 31 * result + horizontalScrollPixels.hashCode()
        result = 31 * result + uptimeMillis.hashCode()
        return result
    }

    override fun toString(): String =
        "RotaryScrollEvent(verticalScrollPixels=$verticalScrollPixels," +
            "horizontalScrollPixels=$horizontalScrollPixels," +
            "uptimeMillis=$uptimeMillis)"
}
