/*
 * Invoke takes six fixed nullable arguments and returns Any?, leaving the type parameters unused.
 */
package app.ui.callbacks2

fun interface Function7<P1, P2, P3, P4, P5, P6, P7, R> : qd.e_2<R> {
    operator fun invoke(p1: Boolean?, p2: Any?, p3: qd.e_2<*>?, p4: qd.e_2<*>?, p5: M.g_2?, p6: Int?): Any?
}
