package text.selection

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color

/** Composition local holding the selection colors, [defaultSelectionColors] by default. */
val LocalSelectionColors = compositionLocalOf { defaultSelectionColors }

/**
 * Both colors share one base color; the background is a copy with alpha 0.4.
 */
val defaultSelectionColors = Color(0xFF4286F4).let {
    SelectionColors(
        handleColor = it,
        backgroundColor = it.copy(alpha = 0.4f)
    )
}
