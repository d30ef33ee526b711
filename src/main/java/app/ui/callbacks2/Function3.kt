/*
 * Functional interface for three-argument callbacks; lambdas convert to it through SAM.
 */
package app.ui.callbacks2

fun interface Function3<P1, P2, P3, R> : kotlin.Function<R> {
    operator fun invoke(p1: P1, p2: P2, p3: P3): R
}
