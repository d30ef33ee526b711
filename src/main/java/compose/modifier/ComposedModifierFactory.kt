/*
 * Composable that keeps one MaterializeContinuation per state value across recompositions,
 * building a new one only when the state key changes.
 */
package compose.modifier

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun ComposedModifierFactory(state: SharePdfHelper): MaterializeContinuation {
    return remember(state) {
        MaterializeContinuation(state)
    }
}
