/*
 * Holds no fields, so every Selection equals every other one, all of them hash to 0, and toString
 * prints fixed values.
 */
package text.selection

class Selection {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Selection) return false

        return true
    }

    override fun hashCode(): Int {
        return 0
    }

    override fun toString(): String {
        return "Selection(start=null, end=null, handlesCrossed=false)"
    }
}
