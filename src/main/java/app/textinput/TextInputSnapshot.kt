package app.textinput

// These members are not meant to be called; each one fails with a NullPointerException.
class TextInputSnapshot {
    override fun toString(): String = throw NullPointerException()
    /**
     * Only another TextInputSnapshot throws; null or any other type returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (other is TextInputSnapshot) {
            throw NullPointerException()
        }
        return false
    }
    override fun hashCode(): Int = throw NullPointerException()
}
