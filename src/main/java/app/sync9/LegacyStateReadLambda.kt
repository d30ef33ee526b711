/*
 * Reads the factory account's pending state from the legacy store.
 */
package app.sync9

internal class LegacyStateReadLambda(private val factory: ProductionSyncTaskRoundFactory) {
    suspend operator fun invoke() =
        factory.repositories.legacyStore.readPendingState(factory.googleId)
}
