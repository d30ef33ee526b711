package compose.lambda

import androidx.compose.runtime.Composer
import unsigned.w_2

// Calls the lambda again with its captured arguments and the lowest changed bit set.
class ComposableLambdaParamsUpdate(
private val impl: ComposableLambdaImpl,
private val enabled: Boolean?,
private val active: Boolean?,
private val leading: () -> String?,
private val trailing: (Long) -> Unit,
private val selected: Boolean?,
private val sortKey: Comparable<*>?,
private val scope: w_2?,
private val trailingAction: () -> String?,
private val changed: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(nc: Composer, int: Int) {
        // The composer's int argument is ignored; the captured changed flags are forwarded, and or
        // keeps their existing bits.
        impl.a(enabled, active, leading, trailing, selected, sortKey, scope, trailingAction, nc, changed or 1)
    }
}
