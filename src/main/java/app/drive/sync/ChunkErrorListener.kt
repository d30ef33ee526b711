package app.drive.sync

/**
 * Discards both the failed chunk and its error, and never throws.
 */
internal class ChunkErrorListener : Function2<List<String>, Exception, Unit> {
    override fun invoke(chunk: List<String>, error: Exception) {
        // A failed chunk needs no further handling here
    }
}
