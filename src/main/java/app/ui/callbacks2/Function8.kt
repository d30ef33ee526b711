package app.ui.callbacks2

/**
 * Declares no invoke; it only ties nine type parameters to qd.e_2.
 */
interface Function8<P1, P2, P3, P4, P5, P6, P7, P8, R> : qd.e_2<R>
