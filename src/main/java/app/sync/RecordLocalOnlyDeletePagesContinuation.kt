package app.sync

import androidx.room.withTransaction
import ai.file.model.AiDocument
import ai.file.model.AiFile
import app.sync.repo.RecordPagesBlock
import app.sync3.SyncStateUpdateDto
import app.sync9.Sync3Repositories
import kotlinx.coroutines.withContext

/**
 * 로컬에서만 삭제된 페이지를 삭제 원장에 기록하고 부모 문서의 상태를 상태 저장소에 반영합니다.
 *
 * @property deletedFile 상태를 반영할 부모 문서입니다.
 * @property pages 로컬에서 삭제된 페이지 목록입니다.
 */
internal class RecordLocalOnlyDeletePagesContinuation(
    private val deletedFile: AiDocument,
    private val pages: List<AiFile>
) : suspend (String, Sync3Repositories) -> Unit {
    /** 페이지 삭제를 저장한 뒤, 문서 ID가 비어 있지 않으면 문서 상태 갱신을 저장합니다. */
    override suspend fun invoke(accountKey: String, repositories: Sync3Repositories) {
        val deleteRepo = repositories.pendingStore
        // A blank account key skips the page ledger write, but the parent document is still marked
        // below with that key.
        if (!accountKey.isBlank()) {
            deleteRepo.database.withTransaction {
                RecordPagesBlock(
                    repo = deleteRepo,
                    accountUuid = accountKey,
                    documents = pages
                ).invoke()
            }
        }

        // A blank document ID skips the state update. Pages recorded above stay recorded either
        // way.
        deletedFile.docUuid.takeIf { it.isNotBlank() }?.let { docId ->
            val stateStore = repositories.stateStore
            // The parent document is sent as a single update marked synced.
            stateStore.markDirty(
                googleId = accountKey,
                entries = listOf(
                    SyncStateUpdateDto("document", docId, "synced", true)
                )
            )
        }
    }
}
