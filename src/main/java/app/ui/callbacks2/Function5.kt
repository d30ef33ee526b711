/*
 * Functional interface for five-argument callbacks; lambdas convert to it through SAM.
 */
package app.ui.callbacks2

fun interface Function5<P1, P2, P3, P4, P5, R> : kotlin.Function<R> {
    operator fun invoke(p1: P1, p2: P2, p3: P3, p4: P4, p5: P5): R
}
