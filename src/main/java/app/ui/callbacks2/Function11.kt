/*
 * Its invoke ignores all twelve type parameters, taking ten fixed nullable arguments and returning
 * Any? rather than R.
 */
package app.ui.callbacks2

fun interface Function11<P1, P2, P3, P4, P5, P6, P7, P8, P9, P10, P11, R> : qd.e_2<R> {
    operator fun invoke(
        p1: Boolean?,
        p2: Boolean?,
        p3: NoArgFunction<*>?,
        p4: Function1<*, *>?,
        p5: Boolean?,
        p6: Comparable<*>?,
        p7: qd.w_2?,
        p8: NoArgFunction<*>?,
        p9: M.g_2?,
        p10: Int?
    ): Any?
}
