/*
 * Accepts any list and ignores it, so invoking it has no effect.
 */
package app.textinput

object ListConsumer : (List<Any?>) -> Unit {
    override operator fun invoke(it: List<Any?>) {}
}
