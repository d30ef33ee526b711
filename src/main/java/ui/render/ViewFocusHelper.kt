package ui.render

import android.view.View

/**
 * View focus helper
 */
object ViewFocusHelper {
    
    /**
     * Applies the focusable mode and the default focus highlight setting to the view.
     */
    fun applyFocusSettings(
        view: View,
        focusable: Int,
        defaultFocusHighlightEnabled: Boolean
    ) {
        // Uses the Int overload, so focusable takes a View focus mode constant such as
        // FOCUSABLE_AUTO.
        view.setFocusable(focusable)
        view.setDefaultFocusHighlightEnabled(defaultFocusHighlightEnabled)
    }
}
