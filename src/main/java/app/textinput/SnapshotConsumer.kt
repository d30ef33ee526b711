/*
 * Accepts a TextInputSnapshot and always throws NullPointerException, whatever the argument.
 */
package app.textinput

object SnapshotConsumer : (TextInputSnapshot) -> Unit {
    override operator fun invoke(snapshot: TextInputSnapshot) {
        throw NullPointerException()
    }
}
