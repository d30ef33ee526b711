/*
 * Carries one remote read's view, changes, generation id, whether the generation changed, and the
 * commit mode it was read with.
 */
package app.sync9

import app.sync.CommitMode
import app.sync6.SourceAwareRemoteView
import sync.remote.RemoteChange

data class PostSuccessRemoteRead(
    val remoteView: SourceAwareRemoteView,
    val remoteChanges: RemoteChange,
    val generationId: String,
    val generationChanged: Boolean,
    val readMode: CommitMode
)
