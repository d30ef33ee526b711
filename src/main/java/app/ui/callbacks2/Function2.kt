/*
 * Functional interface for two-argument callbacks; lambdas convert to it through SAM.
 */
package app.ui.callbacks2

fun interface Function2<P1, P2, R> : kotlin.Function<R> {
    operator fun invoke(p1: P1, p2: P2): R
}
