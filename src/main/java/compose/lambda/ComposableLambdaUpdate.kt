package compose.lambda

import androidx.compose.runtime.Composer

// Calls the lambda again with its captured arguments and the lowest changed bit set.
class ComposableLambdaUpdate(
    private val impl: ComposableLambdaImpl,
    private val flag: Boolean?,
    private val key: Any?,
    private val block: Function<*>,
    private val content: Function<*>,
    private val changed: Int,
) : (Composer, Int) -> Unit {
    /**
     * The int passed in is ignored; only the captured changed flags are forwarded.
     */
    override fun invoke(nc: Composer, int: Int) {
        impl.b(flag, key, block, content, nc, changed or 1)
    }
}
