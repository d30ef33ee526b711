package app.ui.callbacks2

/**
 * Callback with no arguments whose invoke returns R.
 */
fun interface NoArgFunction<R> : qd.e_2<R> {
    operator fun invoke(): R
}
