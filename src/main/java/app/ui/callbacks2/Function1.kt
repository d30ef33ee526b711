package app.ui.callbacks2

/**
 * One-argument callback; ClickHandler implements it with Any? types.
 */
fun interface Function1<P1, R> : qd.e_2<R> {
    operator fun invoke(p: P1): R
}
