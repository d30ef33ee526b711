package app.sync

import androidx.room.withTransaction
import android.content.Context
import app.sync.repo.RecordDocumentDeletionsLambda
import app.sync.repo.factsFromDocuments
import app.sync9.Sync3Repositories
import ai.file.model.AiDocument
import kotlinx.coroutines.withContext

/**
 * 로컬에서만 삭제된 문서를 삭제 원장과 상태 저장소에 기록하고 문서 폴더 경로를 Sync3에 넘깁니다.
 *
 * @property context 문서 폴더 경로를 처리할 때 사용할 Android 컨텍스트입니다.
 * @property files 로컬에서 삭제된 문서 목록입니다.
 */
internal class RecordLocalOnlyDeleteContinuation(
    private val files: List<AiDocument>,
    private val context: Context
) : suspend (String, Sync3Repositories) -> Unit {
    /** 계정 키가 비어 있지 않으면 삭제 원장을 먼저 저장하고, 이어서 문서 ID와 폴더 경로를 넘깁니다. */
    override suspend fun invoke(accountKey: String, repositories: Sync3Repositories) {
        val deleteRepo = repositories.pendingStore
        // A blank account key skips only the ledger write. The restore and path collection below
        // still run with that same key.
        if (!accountKey.isBlank()) {
            val facts = files.factsFromDocuments()
            // withContext suspends until the ledger write finishes, so documents are restored only
            // after their deletions are recorded.
            deleteRepo.database.withTransaction {
                RecordDocumentDeletionsLambda(deleteRepo, accountKey, facts).invoke()
            }
        }
        val stateStore = repositories.stateStore
        stateStore.restoreDocuments(accountKey, files.map { it.docUuid })
        Sync3.uploadFolders(
            context = context,
            accountId = accountKey,
            repos = repositories,
            folders = files.map { it.dirPath }
        )
    }
}
