/*
 * Sealed, so an exhaustive when must handle all six cases; only Pull carries page uuid sets, both
 * empty by default.
 */
package app.sync5

/** What to do with a single push or pull entity. */
internal sealed interface SyncAction {
	data class Push(
		val value: PushDocument,
	) : SyncAction

	data class Pull(
		val reason: ChangeReason,
		val suppressedPageUuids: Set<String> = emptySet(),
		val deletedPageUuids: Set<String> = emptySet(),
	) : SyncAction

	/**
	 * alsoDeleteRemote extends the local delete to the remote copy.
	 */
	data class DeleteLocal(
		val trashTimeMillis: Long,
		val localEditTimeMillis: Long,
		val alsoDeleteRemote: Boolean,
	) : SyncAction

	/**
	 * Unlike DeleteLocal, carries no local edit time.
	 */
	data class DeleteRemoteOnly(
		val trashTimeMillis: Long,
		val origin: DeleteOrigin,
	) : SyncAction

	data object Skip : SyncAction

	data object Ignore : SyncAction
}
