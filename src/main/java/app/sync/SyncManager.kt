package app.sync

import Qd.S0_2
import ai.file.model.MelbeNo
import android.content.Context
import android.os.StatFs
import androidx.fragment.app.FragmentActivity
import app.data.FileDataRepo
import app.sync.auth.DriveAuthHelper
import app.sync.errors.NetworkUnavailableException
import app.sync.network.DriveStatus
import app.sync.network.NetworkGate
import app.sync.network.ResumeRecord
import app.sync3.SyncStateUpdateDto
import app.sync9.Sync3Repositories
import app.sync9.SyncController
import app.sync11.BackupRuntime
import app.sync11.SyncStorageUsageStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import sync.progress.SyncProgressStore

object SyncManager {

    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val networkMonitor = NetworkConnectivityMonitor()

    private val cacheStore = SyncStorageUsageStore()

    private val accountFlow = MutableStateFlow<String?>(null)

    private val accountIdFlow = MutableStateFlow(false)

    private val accountFlow2 = MutableStateFlow<String?>(null)

    private val configStore = MutableStateFlow(true)

    private val lock = Any()

    private val uiSyncStatusJob: suspend (Context) -> Any? = { context -> syncRepositoryProvider(context).leaseStore }

    private val uiSyncResultJob: suspend (Context) -> Any? = { context -> syncRepositoryProvider(context).pendingStore }

    private val observeNetworkForUi: (Context) -> Unit =
        { context ->
            clearSyncState(context.applicationContext)
            configStore.value = NetworkGate.isActiveNetworkAllowed(context.applicationContext, DriveStatus.UI_STATE)
        }

    private val connectivityChannel = BackupRuntime(
        networkMonitor,
        accountIdFlow.asStateFlow(),
        accountFlow.asStateFlow(),
        accountFlow2.asStateFlow(),
        configStore.asStateFlow(),
        observeNetworkForUi,
        scope,
        cacheStore,
        uiSyncResultJob,
        uiSyncStatusJob
    )

    private fun collectPaths(
        folderPaths: LinkedHashMap<String, Long>,
        filePaths: LinkedHashMap<String, Long>,
        folder: MelbeNo
    ) {
        // Blank uuids are skipped. A repeated uuid overwrites the stored value but keeps its first
        // position in the LinkedHashMap.
        folder.folderUuid.takeIf { it.isNotBlank() }?.let { folderPaths[it] = folder.lastEditTime }
        folder.aiDocumentList.forEach { doc ->
            doc.docUuid.takeIf { it.isNotBlank() }?.let { filePaths[it] = fileSize(doc) }
        }
        // Traversal is depth-first, so each folder is recorded before its own documents and
        // subfolders.
        folder.melbeNoList.forEach { child ->
            collectPaths(folderPaths, filePaths, child)
        }
    }

    fun hasEnoughStorage(context: Context): Boolean {
        // If free space cannot be read, storage counts as enough. The limit of 104_857_600 bytes
        // is 100 × 1024 × 1024.
        return runCatching {
            val stat = StatFs(context.applicationContext.filesDir.absolutePath)
            // Requires more than 100 MB of free space
            stat.availableBytes > 104_857_600L
        }.getOrDefault(true)
    }

    private fun isAccountReady(context: Context, googleId: String): Boolean {
        // The account already current in the channel is ready without a quota check. Any other
        // account needs a stored quota with free space, and a missing quota means not ready.
        if (connectivityChannel.currentGoogleId.value == googleId) {
            return true
        }

        val quota = cacheStore.getQuota(context, googleId)
        return quota != null && quota.hasFreeSpace()
    }

    private suspend fun pushFolders(
        accountId: String,
        repos: Sync3Repositories,
        folders: Collection<MelbeNo>
    ) {
        val enqueueStore = repos.pendingStore
        // Folders with blank uuids are dropped, so `markDirty` may receive an empty list.
        val entities = folders.mapNotNull { folder ->
            val folderId = folder.folderUuid.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            SyncStateUpdateDto("folder", folderId, "synced", true)
        }
        enqueueStore.markDirty(accountId, entities)
    }

    suspend fun runRecovery(context: Context, accountId: String?) {
        val appContext = context.applicationContext
        // The signed-in Google id wins over the argument, and a blank argument counts as absent.
        // With neither present, nothing is stored, but sign-out and restore still run.
        val resolvedAccountId = DriveAuthHelper.getGoogleId(appContext)
            ?: accountId?.takeIf { it.isNotBlank() }
        resolvedAccountId?.takeIf { it.isNotBlank() }
            ?.let { pendingGoogleId ->
                appContext.getApplicationContext()
                    .getSharedPreferences("sync3_remote_generation_recovery", Context.MODE_PRIVATE)
                    .edit()
                    .putString("pending_google_id", pendingGoogleId)
                    .apply()
            }
        backupService.signOutAndRestore(
            { },
            PrepareDriveReauthorizationAction(appContext, resolvedAccountId)
        )
    }

    fun startUiSync(context: FragmentActivity) {
        // Only the application context is captured, so the coroutine does not hold the activity.
        val appContext = context.applicationContext
        scope.launch {
            refreshAccount(appContext)
        }
    }

    private suspend fun syncRepositoryProvider(context: Context): Sync3Repositories {
        val appContext = context.applicationContext
        return Sync3Repositories.get(appContext)
    }

    private fun getPendingGoogleId(context: Context): String? {
        val appContext = context.applicationContext
        val googleId = DriveAuthHelper.getGoogleId(appContext)
        // A non-blank value in `accountFlow` wins over the signed-in id.
        val pending = accountFlow.value?.takeIf { it.isNotBlank() }
        return pending ?: googleId
    }

    private val driveRepository = SyncProgressStore()

    private val backupService = SyncController(
        accountIdFlow,
        accountFlow2,
        ::emptySyncResult
    )

    private val errorScope = Mutex()

    private var pendingJob: Job? = null

    private var pendingFlag: Boolean? = null

    private val dataStore = Mutex()

    private val driveClient = ResumeRecord()

    private var activeJob: S0_2? = null

    private var remoteJob: Job? = null

    private var isRunning = false

    private val launchMutex = Mutex()

    private suspend fun startSync(
        context: Context,
        syncPolicy: SyncRunPolicy,
        accountId: String
    ): Deferred<Any?> {
        val repos = syncRepositoryProvider(context)
        var job: Deferred<Any?>? = null
        // LAZY start keeps the block from running before `job` is assigned, so `createSyncTask`
        // receives this same Deferred rather than null. It stays idle until the caller starts or
        // awaits it.
        job = scope.async(start = CoroutineStart.LAZY) {
            createSyncTask(syncPolicy, context, accountId, repos, job)
        }
        return job
    }

    private suspend fun finishSync(
        context: Context,
        scope: CoroutineScope,
        syncPolicy: SyncRunPolicy,
        syncError: Exception,
        networkError: Boolean
    ) {
        // This never returns normally. The policy is queued first, waiting-network is signalled,
        // the run and state clearing follow, and then an exception always ends the call.
        val resolvedPolicy = backupService.resolveSyncPolicy(scope, syncPolicy)
        val shouldRetry = shouldRetryUpload(context)
        // A network error or a retry condition sends the policy to `addPolicy`; every other
        // failure goes to `submitPolicy`.
        if (networkError || shouldRetry) {
            connectivityChannel.addPolicy(resolvedPolicy)
        } else {
            connectivityChannel.submitPolicy(resolvedPolicy)
        }
        backupService.notifyWaitingNetwork()
        runWithOptions(context, resolvedPolicy)
        clearSyncState(context)
        // The retry check wins over `networkError`. When both hold, `NetworkUnavailableException`
        // is thrown and no terminal failure is reported.
        if (shouldRetry) {
            throw NetworkUnavailableException()
        }
        if (networkError) {
            connectivityChannel.reportTerminalFailure(resolvedPolicy)
        }
        throw syncError
    }

    private suspend fun uploadFolders(context: Context, accountId: String, repos: Sync3Repositories, folders: Collection<MelbeNo>) {
        val appContext = context.applicationContext
        val fileRepo = FileDataRepo.getInstance(appContext)
        val parents = withContext(Dispatchers.IO) {
            findParentFolders(fileRepo, folders)
        }
        pushFolders(accountId, repos, parents)
    }

}
