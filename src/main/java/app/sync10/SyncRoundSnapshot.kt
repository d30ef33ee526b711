package app.sync10

import app.sync.CommitMode
import app.sync.remote.RemoteGraph
import app.sync6.SourceAwareRemoteView
import app.sync7.LocalDoc
import app.sync7.LocalFolder

/** Position in the Drive changes feed a round continues from. */
data class PageCursor(val pageToken: String?)

/** A local document as a round sees it, and whether the last committed Drive state holds it. */
data class SyncLocalDoc(val doc: LocalDoc, val isUploaded: Boolean) {
    val uuid: String get() = doc.docUuid
    val pages get() = doc.pages
}

data class SyncLocalRecord(val folders: List<LocalFolder>, val docs: List<SyncLocalDoc>)

/** The local and remote state one sync round starts from. */
data class SyncSnapshot(
    val googleId: String,
    val clientId: String,
    val mode: CommitMode,
    val dirty: Boolean,
    val advanceToken: Boolean,
    val pageCursor: PageCursor,
    val remote: SourceAwareRemoteView,
    val localRecord: SyncLocalRecord,
    val localState: Int,
) {
    val graph: RemoteGraph get() = remote.graph
}
