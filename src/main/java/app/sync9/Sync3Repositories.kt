package app.sync9

import android.content.Context
import app.sync.repo.AccountSyncStore
import app.sync.repo.RemoteOperations
import app.sync.repo.RestoreManager
import app.sync.repo.SyncSnapshotRepo
import app.sync.repo.SyncLocalOnlyDeletionRepo
import pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db.SyncDatabase

class Sync3Repositories(val database: SyncDatabase) {
    /**
     * Each store is built on first access and then reused for this database.
     */
    val stateStore: RestoreManager by lazy { RestoreManager(database.stateDao, database.restoredDocumentDao) }
    val legacyStore: RemoteOperations by lazy { RemoteOperations(database) }
    val pendingStore: SyncLocalOnlyDeletionRepo by lazy { SyncLocalOnlyDeletionRepo(database) }
    val nativeStore: SyncSnapshotRepo by lazy { SyncSnapshotRepo(database.snapshotDao) }
    val leaseStore: AccountSyncStore by lazy { AccountSyncStore(database.accountDao) }

    /** Claims pending restore operations; they live in the operation table of legacyStore. */
    val claimStore: RemoteOperations get() = legacyStore

    /** The account rows of this database. */
    fun repository(): AccountSyncStore = leaseStore

    /** The remote operation queue. */
    fun remote(): RemoteOperations = legacyStore

    companion object {
        /**
         * Each call builds a new holder, so stores are not shared between calls.
         */
        suspend fun get(context: Context): Sync3Repositories =
            Sync3Repositories(SyncDatabase.get(context.applicationContext))
    }
}

/** The uuids of the account's local-only deletions that are still recorded. */
internal class LocalOnlyPendingLambda(
    private val repositories: Sync3Repositories,
    private val accountKey: String,
) {
    suspend operator fun invoke(): Set<String> =
        repositories.pendingStore.deletionDao.getByAccount(accountKey).mapTo(LinkedHashSet()) { it.itemUuid }
}
