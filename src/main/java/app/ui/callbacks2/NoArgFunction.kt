/*
 * Zero-argument callback that is also a Kotlin () -> R function type.
 */
package app.ui.callbacks2

fun interface NoArgFunction<R> : () -> R {
    override operator fun invoke(): R
}
