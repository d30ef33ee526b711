/*
 * Invoke ignores the type parameters, taking six nullable values (the last Serializable) and
 * returning Any?.
 */
package app.ui.callbacks2

import java.io.Serializable

fun interface Function6<P1, P2, P3, P4, P5, P6, R> : kotlin.Function<R> {
    operator fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?, p5: Any?, p6: Serializable?): Any?
}
