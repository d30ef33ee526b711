package app.ui.callbacks2

/**
 * Declares no invoke; it only ties nine type parameters to kotlin.Function.
 */
interface Function8<P1, P2, P3, P4, P5, P6, P7, P8, R> : kotlin.Function<R>
