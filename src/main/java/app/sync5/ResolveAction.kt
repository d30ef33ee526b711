/*
 * Outcomes for a folder; LocalTree.isLive counts any folder not resolved to DeleteLocal as live.
 */
package app.sync5

internal sealed interface ResolveAction {
	data class DeleteLocal(
		val value: PullDelete,
	) : ResolveAction

	data class Push(
		val value: PushFolder,
	) : ResolveAction

	/**
	 * Reason defaults to RemoteNewer.
	 */
	data class Pull(
		val reason: ChangeReason = ChangeReason.RemoteNewer,
	) : ResolveAction

	data object Skip : ResolveAction
}
