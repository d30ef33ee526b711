package text.selection

/** A controller for selecting text. */
interface SelectionController {
    /** Text selection handle provider. */
    val handleProvider: SelectionHandleProvider

    val selectionId: Long

    /** Start selecting and using handles. */
    fun startSelection()

    /** Stop selecting and using handles. */
    fun stopSelection()

    /** Indicates if selection mode is active. */
    fun isSelectionActive(): Boolean

    /** Cancel the selection and close the handles. */
    fun cancelSelection()

    /** Select all the text. */
    fun selectAll()

    /**
     * Keys are the ids that isSelected checks. An id that is present counts as selected.
     */
    fun getSelections(): Map<Long, Selection>

    fun copySelection()

    fun deleteSelection()

}
