package text.selection

import androidx.compose.runtime.compositionLocalOf

/**
 * Returns false when the controller is null or has no entry for id.
 */
fun SelectionController?.isSelected(id: Long) = this?.getSelections()?.containsKey(id) ?: false

/**
 * Provides the [SelectionController] associated with the current subtree; null when none is set.
 */
val LocalSelectionRegistry = compositionLocalOf<SelectionController?> {
    null
}
