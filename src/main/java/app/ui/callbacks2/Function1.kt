/*
 * Functional interface for one-argument callbacks; lambdas convert to it through SAM.
 */
package app.ui.callbacks2

fun interface Function1<P1, R> : kotlin.Function<R> {
    operator fun invoke(p: P1): R
}
