package app.sync

import android.content.Context
import app.auth.DriveAuthHelper
import app.data.AccountCache
import app.sync.semaphore.DriveLogger
import app.sync.network.ResumeRecord
import app.sync.network.ResumeState
import app.sync.network.ResumeLanes
import app.sync10.FileOwnershipTracker
import app.sync9.SyncController
import app.sync10.SyncResult
import app.sync10.ResultStatus
import app.io.DriveLog
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex

/** Central coordinator for account sync. */

object SyncManager {

    @JvmField
    var activeJob: Job? = null
    @JvmField
    var pendingJob: Job? = null
    @JvmField
    var pendingFlag: Boolean? = false
    @JvmField
    var isRunning = false

    @JvmField
    val driveLogger = DriveLogger()
    @JvmField
    val fileOwnershipTracker = FileOwnershipTracker()
    @JvmField
    val syncErrorState = MutableStateFlow<Any?>(null)
    @JvmField
    val syncProgressState = MutableStateFlow<Any?>(null)
    @JvmField
    val syncController = SyncController()
    @JvmField
    val syncMutex = Mutex()
    @JvmField
    val resumeRecord = ResumeRecord()
    @JvmField
    val backupMutex = Mutex()

    // Syncs the account's pending documents first, then a stored or default policy.
    suspend fun syncCurrentAccount(
        context: Context,
        includeCloudComparison: Boolean
    ): SyncResult? {
        val appContext = context.applicationContext
        saveGoogleAccountId(appContext)
        // Without a sync result there is no account to work on, so nothing runs and the caller
        // gets null.
        val info = fetchSyncResult(appContext) ?: return null
        val cache = AccountCache.getInstance(appContext)
        val dirtyGoogleIds = getRepositories(appContext).database.getPendingIds(
            info.googleId
        )
        var result: SyncResult? = null
        if (dirtyGoogleIds.isNotEmpty()) {
            DriveLog.d("SyncManager") { "syncCurrentAccount before backup dirty=${dirtyGoogleIds.size}" }
            // Pending documents go first so they are written before any full policy runs. An I/O
            // failure here returns null for the whole call.
            result = runPolicy(
                appContext,
                SyncRunPolicy.forDocs(dirtyGoogleIds)
            ) ?: return null
            // A failed document pass or a published error stops the sync before the stored or
            // default policy runs.
            if (result.status != ResultStatus.Success || syncErrorState.value != null) return result
        }
        val storedPolicy = loadPendingPolicy(appContext, info.googleId)
        if (storedPolicy == null) {
            val compareCloud = shouldCompareCloud(cache.compareMode(), cache.compareOverride())
            val uploadEnabled = cache.isUploadEnabled()
            // Both lanes need includeCloudComparison, so passing false always produces a no-op
            // policy.
            val cloudComparison = includeCloudComparison && compareCloud
            val upload = includeCloudComparison && uploadEnabled
            val policy = SyncRunPolicy(
                cloudComparison,
                upload,
                commitMode = CommitMode.Incremental,
                resumeState = ResumeState.of(ResumeLanes(cloudComparison, upload))
            )
            // With nothing to do, the result of the document pass is returned, or null if there
            // were no pending documents.
            if (policy.isNoOp()) return result
            return runPolicy(appContext, policy)
        }
        // The stored policy is cleared before it runs, so a run that fails or is cancelled does
        // not replay it.
        clearPendingPolicy(appContext, info.googleId)
        return runPolicy(appContext, storedPolicy)
    }

    // Runs the block, treating I/O failures as a skipped sync.
    suspend fun runGuarded(
        reason: String,
        block: suspend () -> SyncResult?
    ): SyncResult? {
        return try {
            block()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops. Only IOException becomes a
            // null result.
            throw e
        } catch (e: IOException) {
            DriveLog.d("SyncManager") { "$reason skipped: ${e.message}" }
            null
        }
    }

    suspend fun runPolicy(
        context: Context,
        policy: SyncRunPolicy
    ): SyncResult? {
        return runGuarded("sync policy=$policy") {
            policy.execute(context)
        }
    }

    suspend fun storeItem(
        context: Context,
        googleIdAtStart: String?,
        skipSync3BackupBeforeSwitch: Boolean,
        signedOutResult: Boolean
    ) {
        val appContext = context.applicationContext
        val accountCache = AccountCache.getInstance(appContext)
        // A blank signed-in id counts as no id.
        val expectedGoogleId = googleIdAtStart
            ?: DriveAuthHelper.g(appContext)?.takeIf { it.isNotBlank() }

        try {
            if (expectedGoogleId != null) {
                getRepositories(appContext).storeRecord(expectedGoogleId)
            }
        } finally {
            if (!signedOutResult) {
                // Drop the recovery marker unless it belongs to another account.
                val prefs = appContext.applicationContext
                    .getSharedPreferences("sync3_remote_generation_recovery", 0)
                val pendingId = prefs.getString("pending_google_id", null)
                // With no expected id, any pending marker is dropped.
                if (pendingId != null && (expectedGoogleId == null || pendingId == expectedGoogleId)) {
                    prefs.edit().remove("pending_google_id").apply()
                }
            }

            fileOwnershipTracker.ownerId = ""
            fileOwnershipTracker.ownerEmail = ""
            fileOwnershipTracker.ownedFileIds.clear()
            driveLogger.reset(appContext)
            accountCache.clearSyncState()
            accountCache.clearDisableFlags()

            val currentEmail = DriveAuthHelper.g(appContext)
            // If another account signed in since the start, its saved account and sign-in are left
            // alone.
            if (googleIdAtStart != null && currentEmail != null && currentEmail != googleIdAtStart) {
                DriveLog.d("SyncManager") {
                    "Skipping account-status update after sign-in switch"
                }
            } else {
                accountCache.saveAccount("", "")
                if (skipSync3BackupBeforeSwitch) {
                    DriveAuthHelper.signOut(appContext)
                }
            }
        }
    }

    suspend fun awaitCondition(
        context: Context,
        block: suspend (Context) -> Boolean
    ): Boolean {
        val appContext = context.applicationContext
        var conditionMet = false
        // conditionMet stays false unless runExclusive actually ran the block.
        val completed = syncController.runExclusive {
            conditionMet = block(appContext)
        }
        if (!completed) {
            DriveLog.d("SyncManager") { "awaitCondition denied" }
        }
        return completed && conditionMet
    }

    suspend fun dispatchUpdate(
        context: Context,
        localFolderId: ResumeState
    ) {
        // An empty state is never committed, so no exclusive run is requested.
        if (localFolderId.isEmpty()) return
        if (!awaitCondition(context) { appContext ->
                localFolderId.commit(appContext)
            }) return
    }
}
