/*
 * Coordinates Drive backup and restore for the signed-in Google account from one process-wide
 * object. It keeps the current account id, block reason and network flags in state flows.
 * BackupRuntime (connectivityChannel) gets them read-only, and SyncController (backupService) gets
 * the writable ones it needs to start, reuse, queue or release runs. Entry points such as
 * checkSyncNeeded, runRestoreForAccount and syncCurrentAccount build a SyncRunPolicy and pass it
 * through commitOrRetry, which queues it when NetworkGate blocks it, then through account checks
 * and prepareUpload. performSync then runs doSync on the IO scope, which loops over passes and
 * merges their results. Helpers bound to the account, such as runBlockOn, act only once
 * refreshSyncState has put a non-blank id into accountFlow, so that refresh must run first.
 */
package app.sync

import ai.file.model.AiDocument
import ai.file.model.MelbeNo
import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import pdf.scanner.scannerapp.free.pdfscanner.drive.sync.SyncDownloadWork
import pdf.scanner.scannerapp.free.pdfscanner.drive.sync.SyncUploadWork
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.StatFs
import android.os.SystemClock
import androidx.fragment.app.FragmentActivity
import app.auth.AuthErrorClassifier
import app.auth.DriveAuthHelper
import app.click.SecondaryViewClickAction
import app.data.AccountCache
import app.data.FileDataRepo
import app.data.markFoldersEditedByChildRemoval
import app.drive2.DriveStorageQuota
import app.language.AppPreferences
import app.log.DriveLog
import app.sync.errors.AccountUnavailableException
import app.sync.errors.LocalStorageFullException
import app.sync.errors.NetworkUnavailableException
import app.sync.errors.isIgnorable
import app.sync.errors.isLocalStorageFull
import app.sync.errors.isNetworkUnavailable
import app.sync.errors.isRecoverableAuthorization
import app.sync.errors.isRemoteSessionUnavailable
import app.sync.errors.isTransient
import app.sync.network.DriveStatus
import app.sync.network.NetworkGate
import app.sync.network.ResumeLanes
import app.sync.network.ResumeRecord
import app.sync.network.ResumeState
import app.sync.network.SyncRequest
import app.sync.network.SyncTrigger
import app.sync10.FileOwnershipTracker
import app.sync10.ResultStatus
import app.sync10.SyncItemCount
import app.sync10.SyncResult
import app.sync11.BackupRuntime
import app.sync11.SyncNotifier
import app.sync11.SyncResultStore
import app.sync11.AccountSpaceUsed
import app.sync11.SyncStorageUsageStore
import app.sync3.SyncAccountUpdateDto
import app.sync3.SyncStateUpdateDto
import app.sync9.BlockReason
import app.sync9.Sync3Repositories
import app.sync9.SyncController
import app.sync9.SyncRepositoryFactory
import app.sync9.deleteAccountPartition
import app.sync9.mergeResults
import app.sync9.pendingLocalEditId
import com.google.android.gms.auth.api.signin.GoogleSignIn
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity
import restore.RestoreItem
import sync.isSyncEnabled
import sync.progress.SyncProgressStore

/** The sync object under the name its split-out actions use. */
typealias Sync3 = SyncManager

/** Central coordinator for account sync: one object, also called "Sync3". */
object SyncManager {

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings, so a crashing
     * sync pass does not stop the network callbacks or restore loops launched on the same scope.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    internal val networkMonitor = NetworkConnectivityMonitor()

    /**
     * Per-account Drive quota and usage readings; fetchAccountInfo writes the quota,
     * isAccountReady and canRestore read it, and storeItem clears it on sign-out.
     */
    internal val cacheStore = SyncStorageUsageStore()

    /**
     * Id of the account seen by the last refreshSyncState; null before the first refresh and after
     * a sign-out. runBlockOn, runSuspendBlock and processItem read it, so they do nothing until a
     * refresh has set it.
     */
    private val accountFlow = MutableStateFlow<String?>(null)

    /**
     * Passed writable to the controller and read-only to the runtime; the code shown here only
     * hands it on and never sets it.
     */
    val accountIdFlow = MutableStateFlow(false)

    /**
     * Shared with the controller; the code here reads it to stop follow-up work while it is
     * BlockReason.WaitingNetwork.
     */
    private val accountFlow2 = MutableStateFlow<BlockReason?>(null)

    /**
     * Starts as true; onNetworkChanged stores the raw availability and observeNetworkForUi stores
     * the NetworkGate answer for UI_STATE.
     */
    private val configStore = MutableStateFlow(true)

    private val lock = Any()

    /**
     * Gives the runtime lazy access to the lease store, resolved through the application context
     * on each call, so the runtime never holds the repositories itself.
     */
    private val uiSyncStatusJob: suspend (Context) -> Any? = { context -> syncRepositoryProvider(context).leaseStore }

    private val uiSyncResultJob: suspend (Context) -> Any? = { context -> syncRepositoryProvider(context).pendingStore }

    /**
     * Registers the default-network callback first, which clearSyncState does at most once, and
     * then publishes whether the active network is allowed for the UI state.
     */
    private val observeNetworkForUi: (Context) -> Unit =
        { context ->
            clearSyncState(context.applicationContext)
            configStore.value = NetworkGate.isActiveNetworkAllowed(context.applicationContext, DriveStatus.UI_STATE)
        }

    /**
     * Built from read-only views of the flows, so the runtime can observe the account and block
     * state but cannot set them.
     */
    @JvmField
    val connectivityChannel = BackupRuntime(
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

    /**
     * Walks the folder tree depth first. Folder uuids map to the folder's lastEditTime and
     * document uuids map to fileSize, the latest edit time of the document or its files. Blank
     * uuids are skipped. A LinkedHashMap keeps parents ahead of their children. A duplicate uuid
     * keeps its first position but takes the last value written.
     */
    internal fun collectPaths(
        folderPaths: LinkedHashMap<String, Long>,
        filePaths: LinkedHashMap<String, Long>,
        folder: MelbeNo
    ) {
        // For example, a folder "f1" edited at 500 holding document "d1" (edited at 300, one file
        // at 450) adds f1→500 and d1→450.
        folder.folderUuid.takeIf { it.isNotBlank() }?.let { folderPaths[it] = folder.lastEditTime }
        folder.aiDocumentList.forEach { doc ->
            doc.docUuid.takeIf { it.isNotBlank() }?.let { filePaths[it] = fileSize(doc) }
        }
        folder.melbeNoList.forEach { child ->
            collectPaths(folderPaths, filePaths, child)
        }
    }

    /**
     * If StatFs throws, for example because the directory cannot be read, runCatching gives true,
     * so an unreadable volume never blocks a sync.
     */
    fun hasEnoughStorage(context: Context): Boolean {
        return runCatching {
            // 104_857_600 is 100 × 1024 × 1024 bytes, and the test is strict: exactly that much
            // free space counts as not enough.
            val stat = StatFs(context.applicationContext.filesDir.absolutePath)
            // Requires more than 100 MB of free space
            stat.availableBytes > 104_857_600L
        }.getOrDefault(true)
    }

    private fun isAccountReady(context: Context, googleId: String): Boolean {
        // True when the Drive storage of the account is known to be full (every caller then
        // suppresses the backup): the runtime already marked it, or its stored quota is exceeded.
        // A missing quota does not count as full.
        if (connectivityChannel.currentGoogleId.value == googleId) {
            // The runtime's current id wins before the stored quota is read, so an account the
            // runtime already flagged needs no cache lookup.
            return true
        }

        val quota = cacheStore.getQuota(context, googleId)
        return quota != null && quota.isQuotaExceeded
    }

    /**
     * Turns each folder with a non-blank uuid into one "folder" state row marked "synced" and
     * hands them all to the state store in a single markDirty call. Folders with blank uuids are
     * dropped, and an empty list is still passed on.
     */
    private suspend fun pushFolders(
        accountId: String,
        repos: Sync3Repositories,
        folders: Collection<MelbeNo>
    ) {
        val enqueueStore = repos.stateStore
        val entities = folders.mapNotNull { folder ->
            val folderId = folder.folderUuid.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            SyncStateUpdateDto("folder", folderId, "synced", true)
        }
        enqueueStore.markDirty(accountId, entities)
    }

    suspend fun runRecovery(context: Context, accountId: String?) {
        // The signed-in Google id takes precedence; the argument is used only when no id is signed
        // in, and then only when it is not blank.
        val appContext = context.applicationContext
        val resolvedAccountId = DriveAuthHelper.getGoogleId(appContext)
            ?: accountId?.takeIf { it.isNotBlank() }
        // The account is stored as pending_google_id before the sign-out, so storeItem can tell
        // later whether the recovery marker belongs to the account it is cleaning up.
        resolvedAccountId?.takeIf { it.isNotBlank() }
            ?.let { pendingGoogleId ->
                appContext.getApplicationContext()
                    .getSharedPreferences("sync3_remote_generation_recovery", Context.MODE_PRIVATE)
                    .edit()
                    .putString("pending_google_id", pendingGoogleId)
                    .apply()
            }
        // The controller does the sign-out, and the reauthorization step gets the same account id,
        // which may be null.
        backupService.signOutAndRestore(
            { },
            PrepareDriveReauthorizationAction(appContext, resolvedAccountId)
        )
    }

    /**
     * Returns at once. The refresh runs on the sync scope with the application context, so the
     * coroutine never holds the activity.
     */
    fun startUiSync(context: FragmentActivity) {
        val appContext = context.applicationContext
        scope.launch {
            refreshSyncState(appContext)
        }
    }

    /**
     * Always resolves through the application context, so a short-lived context passed by a caller
     * is never handed to the repositories.
     */
    private suspend fun syncRepositoryProvider(context: Context): Sync3Repositories {
        val appContext = context.applicationContext
        return Sync3Repositories.get(appContext)
    }

    /** The sync repositories of this device's sync database. */
    suspend fun fetchSyncResult(context: Context): Sync3Repositories = syncRepositoryProvider(context)

    /**
     * Prefers the id from the last refreshSyncState over the signed-in id. A blank or null
     * accountFlow value falls back to DriveAuthHelper, which may also give null.
     */
    private fun getPendingGoogleId(context: Context): String? {
        val appContext = context.applicationContext
        val googleId = DriveAuthHelper.getGoogleId(appContext)
        val pending = accountFlow.value?.takeIf { it.isNotBlank() }
        return pending ?: googleId
    }

    /**
     * Progress store for run revisions, change stamps, sessions and staged restore documents; many
     * paths call finishSession on it when they decide not to back up.
     */
    val driveRepository = SyncProgressStore()

    /** The controller under the name the network handlers use. */
    internal val backupRuntime: SyncController get() = backupService

    /**
     * The controller shares the writable account and block-reason flows and uses emptySyncResult
     * as its no-op result.
     */
    internal val backupService = SyncController(
        accountIdFlow,
        accountFlow2,
        ::emptySyncResult
    )

    /**
     * Guards the read-and-clear of driveClient.timestamp in consumeRecentNetworkSwitchRecovery, so
     * two callers cannot both consume one trigger.
     */
    internal val errorScope = Mutex()

    @JvmField
    var pendingJob: Job? = null

    /**
     * Last usability seen by onNetworkChanged. It stays null until the first callback, so that
     * first callback never reports the network as newly usable.
     */
    @JvmField
    var pendingFlag: Boolean? = null

    private val dataStore = Mutex()

    /**
     * Its timestamp is the elapsed-realtime moment of the last network-switch trigger;
     * consumeRecentNetworkSwitchRecovery reads it and then clears it.
     */
    internal val driveClient = ResumeRecord()

    /**
     * The deferred most recently created by startSync.
     */
    @JvmField
    var activeJob: Job? = null

    /**
     * The restore loop started by launchSyncJob; launchMutex guards its check-and-launch.
     */
    private var remoteJob: Job? = null

    /**
     * True once the default-network callback is registered; from then on clearSyncState returns at
     * once.
     */
    @JvmField
    var isRunning = false

    private val launchMutex = Mutex()

    /**
     * The task is created lazily, so its body cannot run before job.element is assigned. That lets
     * createSyncTask receive a reference to its own Deferred through the Ref. activeJob is updated
     * before the deferred is returned.
     */
    internal suspend fun startSync(
        context: Context,
        policy: SyncRunPolicy,
        accountName: String
    ): Deferred<SyncResult> {
        val repos = syncRepositoryProvider(context)
        val job = Ref.ObjectRef<Deferred<SyncResult>>()
        job.element = scope.async(start = CoroutineStart.LAZY) {
            createSyncTask(policy, context, accountName, repos, job)
        }
        activeJob = job.element
        return job.element
    }

    /**
     * Never returns normally: it throws NetworkUnavailableException when the network came back
     * after a recent switch, and the original syncError otherwise. It may suspend about 5 seconds
     * inside shouldResumeSilentlyAfterNetworkSwitch.
     */
    internal suspend fun finishSync(
        context: Context,
        task: Deferred<SyncResult>,
        syncPolicy: SyncRunPolicy,
        syncError: Exception,
        networkError: Boolean
    ) {
        val resolvedPolicy = backupService.resolveSyncPolicy(task, syncPolicy)
        val shouldRetry = shouldResumeSilentlyAfterNetworkSwitch(context)
        // A network error or a silent resume adds the policy for a later retry; any other failure
        // submits it instead.
        if (networkError || shouldRetry) {
            connectivityChannel.addPolicy(resolvedPolicy)
        } else {
            connectivityChannel.submitPolicy(resolvedPolicy)
        }
        backupService.notifyWaitingNetwork()
        // The interruption is recorded for the current account before the callback is registered
        // and the exception is thrown.
        runWithOptions(context, resolvedPolicy)
        clearSyncState(context)
        if (shouldRetry) {
            throw NetworkUnavailableException()
        }
        // A terminal failure is reported only when no silent resume was found, because the
        // shouldRetry branch has already thrown.
        if (networkError) {
            connectivityChannel.reportTerminalFailure(resolvedPolicy)
        }
        throw syncError
    }

    /** The folders at [dirPaths]; a path whose folder is not loaded is skipped. */
    private fun findParentFolders(fileRepo: FileDataRepo, dirPaths: Collection<String>): List<MelbeNo> =
        dirPaths.mapNotNull { fileRepo.findFolderByPath(it) }

    /**
     * Folder lookup runs on the IO dispatcher; paths whose folder is not loaded are skipped before
     * pushFolders marks the rest dirty.
     */
    internal suspend fun uploadFolders(context: Context, accountId: String, repos: Sync3Repositories, folders: Collection<String>) {
        val appContext = context.applicationContext
        val fileRepo = FileDataRepo.getInstance(appContext)
        val parents = withContext(Dispatchers.IO) {
            findParentFolders(fileRepo, folders)
        }
        pushFolders(accountId, repos, parents)
    }

    var initialized = false

    val syncMutex = Mutex()

    /**
     * Read by doSync to stamp the last successful sync; a null or blank value skips the stamp.
     */
    val accountName = MutableStateFlow<String?>(null)

    /**
     * Each finished doSync records its merged result and last counting policy here.
     */
    val resultStore = SyncResultStore()

    val driveLogger = Mutex()

    /**
     * storeItem resets its owner id, email and owned file ids on sign-out.
     */
    val fileOwnershipTracker = FileOwnershipTracker()

    /**
     * A non-null value makes syncCurrentAccount stop after its pending-document pass.
     */
    val syncErrorState = MutableStateFlow<Any?>(null)

    val syncProgressState = MutableStateFlow<Any?>(null)

    val backupMutex = Mutex()

    private var cachedResult: Boolean? = null

    private var monitorJob: Job? = null

    private var retryJob: Job? = null

    /** Processes the folders on the IO dispatcher and passes the result to [pushFolders]. */
    suspend fun uploadCollection(
        context: Context,
        accountId: String,
        repositories: Sync3Repositories,
        collection: Collection<String>
    ) {
        // The local `collection` shadows the parameter, so pushFolders gets the folders returned
        // by markFoldersEditedByChildRemoval, not the incoming paths.
        val repo = FileDataRepo.getInstance(context.applicationContext)
        val collection = withContext(Dispatchers.IO) {
            markFoldersEditedByChildRemoval(repo, collection)
        }
        pushFolders(accountId, repositories, collection)
    }

    /**
     * Records a connectivity change. Returns true when the network became usable after it had
     * been reported as unusable.
     */
    fun onNetworkChanged(context: Context, available: Boolean, capabilities: NetworkCapabilities?): Boolean {
        // configStore takes the raw availability, while the return value rests on the NetworkGate
        // evaluation with bypassPref set. The two can therefore differ.
        configStore.value = available
        val usable = NetworkGate.evaluate(context, capabilities, DriveStatus.NETWORK_CALLBACK, bypassPref = true)
        var becameUsable = false
        if (usable) {
            // For example, previous false and usable now gives true; previous null or true gives
            // false; an unusable network never gives true.
            becameUsable = pendingFlag == false
        }
        pendingFlag = usable

        return becameUsable
    }

    /**
     * Refreshes the stored account, the last upload time and the storage usage for the current account.
     */
    suspend fun refreshSyncState(context: Context): SyncAccountUpdateDto? {
        // The snapshot is null when no Google id is signed in or no email is stored, and the later
        // steps then only touch the upload-time cache.
        val appContext = context.applicationContext
        val cache = AccountCache.getInstance(appContext)

        val snapshot = DriveAuthHelper.getGoogleId(appContext)?.let {
            val accs = DriveAuthHelper.getEmail(appContext)
            if (accs != null) {
                SyncAccountUpdateDto(
                    googleId = it,
                    email = accs,
                    lastSeenAt = System.currentTimeMillis()
                )
            } else {
                null
            }
        }

        // Compares against the id from the previous call, since accountFlow is only updated
        // further down. Because it starts as null, the first call with a signed-in account also
        // takes this branch.
        if (accountFlow.value != snapshot?.googleId) {
            // The runtime's pending signal is cleared on any account change, sign-out included,
            // before the new id is published below.
            connectivityChannel.consumeSignal(null)
        }

        // The account row is upserted with the snapshot time as lastSeenAt and a second, current
        // timestamp.
        val leaseStore = if (snapshot != null) {
            fetchSyncResult(appContext).leaseStore.also {
                it.accountDao.upsertAccountDetails(
                    snapshot.googleId,
                    snapshot.email,
                    snapshot.lastSeenAt,
                    System.currentTimeMillis()
                )
            }
        } else {
            null
        }

        // Loads the last upload time from preferences when it is not cached yet.
        if (cache.lastUploadTime == null) {
            // Key "l_lsut" is read only when present, so an absent key leaves the time null and
            // skips the copy below.
            if (AppPreferences.get(cache.context).prefs.contains("l_lsut")) {
                cache.lastUploadTime = AppPreferences.get(cache.context).prefs.getLong("l_lsut", 0L)
            }
        }
        val lastUploadTime = cache.lastUploadTime
        if (lastUploadTime != null) {
            if (snapshot != null && leaseStore != null) {
                leaseStore.updateLastSync(snapshot.googleId, lastUploadTime)
            }
            // The cached upload time is cleared even when no account is signed in, so without an
            // account it is dropped rather than copied.
            cache.clearSyncTimestamp()
        }

        // Published only after the lease store is updated, so runBlockOn callers never see the new
        // id before its account row exists.
        accountFlow.value = snapshot?.googleId
        if (snapshot != null) {
            val usage = cacheStore.getUsage(appContext, snapshot.googleId)
            // A usage reading older than a day asks the runtime for a backup of that account; a
            // missing reading requests nothing.
            if (usage != null && usage.isStale()) {
                connectivityChannel.requestBackup(snapshot.googleId, false)
            }
        }
        return snapshot
    }

    /**
     * Requests a sync run for the current account.
     */
    suspend fun runSyncRequest(context: Context) {
        // A blank account id is treated as null. The controller gets four callbacks: the gate
        // test, a blocked handler that queues the policy and registers the network callback, a
        // starter, and the notifier start.
        val syncAccountId = accountFlow.value?.takeIf { it.isNotBlank() }
        val startPending = StartPendingSyncLambda(context, syncAccountId)
        backupService.resumeBackupChain(
            syncAccountId,
            { NetworkGate.isAllowedByPolicy(context, it, DriveStatus.TASK_START) },
            { policy ->
                connectivityChannel.enqueue(policy)
                clearSyncState(context)
            },
            { policy -> startPending(policy) as Deferred<SyncResult> },
            { startSyncNotifier(context) }
        )
    }

    /** Latest edit time of the document or of any of its files. */
    fun fileSize(document: AiDocument): Long {
        // Gives a timestamp, not a size. For example, a document edited at 100 with files at 150
        // and 90 gives 150; with no files max(100, Long.MIN_VALUE) gives 100.
        val l = document.lastEditTime
        val l2 = document.aiFileList.maxOfOrNull { it.lastEditTime }
        return max(l, l2 ?: Long.MIN_VALUE)
    }

    /**
     * Saves the signed-in Google account id when no id is stored yet and the account's email
     * matches the stored email.
     */
    fun saveGoogleAccountId(context: Context) {
        // Acts only when no Google id is stored yet. Once an id exists, nothing is read from
        // Google Sign-In.
        val acc = DriveAuthHelper.getGoogleId(context)

        if (acc == null) {
            // A failure to read the last signed-in account is logged and treated as no account,
            // which then saves nothing.
            val googleAccountId = try {
                GoogleSignIn.getLastSignedInAccount(context.applicationContext)
            } catch (e: Exception) {
                DriveLog.e("saveGoogleAccountId", e)
                null
            }
            val email = googleAccountId?.email
            val googleId = googleAccountId?.id
            val cachedId = context.applicationContext.run {
                // The stored id is read again through the application context, so an id stored
                // meanwhile also saves nothing.
                val acc2 = DriveAuthHelper.getGoogleId(this)

                if (acc2 == null) {
                    val email2 = DriveAuthHelper.getEmail(this)
                    if (email2 != null && email2.equals(email, ignoreCase = true)) {
                        if (googleId != null) {
                            if (googleId.isBlank()) null else googleId
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                } else {
                    null
                }
            }

            if (cachedId != null) {
                val cache = AccountCache.getInstance(context.applicationContext)
                // The id goes both into the in-memory cache and into preference "s_dai".
                cache.cachedId = cachedId
                AppPreferences.get(cache.context).putString2("s_dai", cachedId)
            }
        }
    }

    /**
     * Returns the capabilities of the active network, or null when there is no active network
     * or it is [network].
     */
    fun getActiveCapabilities(context: Context, network: Network?): NetworkCapabilities? {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        // onLost passes the lost network, so it is not reported while the system still names it as
        // the active one.
        return activeNetwork?.takeUnless { it == network }?.let { currentActiveNetwork ->
            connectivityManager.getNetworkCapabilities(currentActiveNetwork)
        }
    }

    /** Adds non-blank document uuids from [folder] and its subfolders to [paths]. */
    fun collectTitles(paths: MutableSet<String>, folder: MelbeNo) {
        for (doc in folder.aiDocumentList) {
            // Blank uuids are skipped, and the set drops duplicates.
            val r = doc.docUuid.takeIf { !it.isBlank() } ?: continue
            paths.add(r)
        }
        // Recursion visits every nested folder, so the set gathers documents of the whole subtree.
        for (subfolder in folder.melbeNoList) {
            collectTitles(paths, subfolder)
        }
    }

    /** The result of a run that did nothing: zero counts and empty lists. */
    fun emptySyncResult(): SyncResult = defaultConfig()

    /**
     * Most entry points return this when they decline to run, so callers cannot tell a skipped run
     * from an empty successful one by the counts alone.
     */
    fun defaultConfig(): SyncResult {
        return SyncResult.create(
            SyncItemCount(0, 0, 0),
            emptyList(),
            emptyList()
        )
    }

    /**
     * Returns true when the signed-in account has pending remote data to process.
     */
    suspend fun hasPendingData(context: Context): Boolean {
        // Uses the signed-in id rather than accountFlow and returns false without opening the
        // database when none is stored.
        val applicationContext = context.applicationContext
        val googleId = DriveAuthHelper.getGoogleId(applicationContext) ?: return false
        val ids = fetchSyncResult(context).legacyStore.getPendingIds(googleId)
        return ids.isNotEmpty()
    }

    /**
     * Returns false when [NetworkGate] allows [policy] right now. Otherwise hands [policy] to the
     * runtime, calls [clearSyncState] and returns true.
     */
    fun commitOrRetry(
        context: Context,
        policy: SyncRunPolicy,
        status: DriveStatus
    ): Boolean {
        // A true result means the policy was queued rather than run, and callers then return a
        // default result. clearSyncState makes sure network changes start arriving at
        // NetworkChangedCoroutine.
        if (NetworkGate.isAllowedByPolicy(context, policy, status)) {
            return false
        } else {
            connectivityChannel.enqueue(policy)
            clearSyncState(context)
            return true
        }
    }

    /** Stamps the progress store, notifies the sync engine and requests a sync. */
    suspend fun syncAfterDelay(context: Context) {
        // Order matters here: a new stamp is taken and marked changed before the controller hears
        // of the trigger, and only then does requestSync ask checkSyncNeeded for a run.
        val progressStore = driveRepository
        val stamp = progressStore.nextStamp()

        progressStore.markChanged(stamp)

        backupService.onTrigger(SyncTrigger.LOCAL_CHANGE)
        requestSync(context.applicationContext, SyncRequest.from(SyncTrigger.LOCAL_CHANGE))
    }

    /** Stamps and clears the progress store, notifies the sync engine and requests a sync. */
    suspend fun syncWithDelayedNotify(context: Context) {
        val progressStore = driveRepository
        val stamp = progressStore.nextStamp()

        // A reset also empties the pending set after marking the stamp, so no earlier pending
        // entries reach the new run.
        progressStore.markReset(stamp)
        progressStore.clearPendingSet()

        backupService.onTrigger(SyncTrigger.LOCAL_RESET)
        requestSync(context, SyncRequest.from(SyncTrigger.LOCAL_RESET))
    }

    /**
     * Returns either a SyncResult or the Boolean from commitOrRetry, which is true when the policy
     * was queued.
     */
    suspend fun restoreOnLaunch(context: Context): Any? {
        val appContext = context.applicationContext
        val progressStore = driveRepository
        val revision = progressStore.getRevision()
        // A backup chain in the controller skips the deferred restore; otherwise a positive count
        // of completed restores ends the method with an empty result.
        val completed: Int = if (backupService.hasBackupChain()) 0 else progressStore.resumeDeferredRestore(revision)
        if (completed > 0) return defaultConfig()

        var knownUuids: Set<String> = emptySet()
        runWithCallback(appContext) { repos, accountId ->
            knownUuids = (repos as Sync3Repositories).legacyStore.getKnownIds(accountId)
        }

        // With no known uuids, or with stored ids that no longer contain them all, the settings'
        // default policy goes to the gate instead.
        if (knownUuids.isEmpty()) return commitOrRetry(appContext, SyncRunPolicy.defaultPolicy(), DriveStatus.RESTORE_UI)

        var confirmed = false
        runWithCallback(appContext) { repos, accountId ->
            confirmed = (repos as Sync3Repositories).legacyStore.containsAll(accountId, knownUuids)
        }
        if (!confirmed) return commitOrRetry(appContext, SyncRunPolicy.defaultPolicy(), DriveStatus.RESTORE_UI)

        // Confirmed uuids become the staged restore set before the policy is handed to the gate.
        progressStore.replaceStaged(knownUuids)
        val uuids = knownUuids

        if (uuids.isEmpty()) throw IllegalArgumentException("sync3 known auto restore requires document uuids")
        // A restore-only, user-origin, explicit policy for the staged uuids, with committed remote
        // reads and no resume lanes. Here it is only handed to commitOrRetry.
        return commitOrRetry(
            appContext,
            SyncRunPolicy(
                runBackup = false,
                runRestore = true,
                restoreDocUuids = uuids,
                accountUnavailableTrigger = AccountState.Explicit,
                requestOrigin = RestoreTrigger.User,
                remoteReadMode = CommitMode.Committed,
                networkResume = ResumeState.ofAutomatic(ResumeLanes.NONE)
            ),
            DriveStatus.RESTORE_UI
        )
    }

    /**
     * Works out which stored resume lanes may still run. Automatic lanes are ANDed with the
     * settings' backup and restore switches. Manual lanes are ANDed with a mask whose backup comes
     * from cache.isDisabled() and whose restore is always true. Stored lanes left out are cleared
     * by dispatchUpdate. For example, stored automatic (backup, restore) = (true, true) with
     * restore turned off in settings gives (true, false), clears the restore lane and returns a
     * backup-only policy.
     */
    suspend fun checkRestoreStatus(context: Context, accountId: String): SyncRunPolicy? {
        val repos: Sync3Repositories = fetchSyncResult(context) as Sync3Repositories
        val accountInfo = repos.leaseStore.getAccountInfo(accountId)
        val cache = AccountCache.getInstance(context.applicationContext)
        val cacheEnabled = ResumeLanes(
            backup = isSyncEnabled(cache.isDisabled(), cache.isDisabledInit()),
            restore = cache.isDiarEnabled()
        )
        val backupEnabled = ResumeLanes(
            backup = cache.isDisabled(),
            restore = true
        )
        val manualEnabled = accountInfo.manual.and(backupEnabled)
        var state = ResumeState(
            automatic = accountInfo.automatic.and(cacheEnabled),
            manual = manualEnabled,
            manualBulkRestore = accountInfo.manualBulkRestore && manualEnabled.restore
        )
        val remaining = accountInfo.minus(state)
        dispatchUpdate(context, remaining)
        if (state.isEmpty()) return null
        var restoreUuids: Set<String>? = null
        if (state.manual.restore) {
            // A manual restore drops the automatic restore lane and keeps the automatic backup
            // lane.
            val manualOnly = state.copy(automatic = ResumeLanes(state.automatic.backup, false))
            // A non-bulk manual restore needs pending documents. If there are some, they are
            // claimed and their ids are passed on. If there are none, the stored manual lanes are
            // cleared and the manual restore lane is dropped.
            if (!state.manualBulkRestore) {
                val pendingIds = repos.legacyStore.getPendingIds(accountId)
                restoreUuids = pendingIds
                if (pendingIds.isNotEmpty()) {
                    repos.claimStore.claim(accountId, pendingIds)
                    state = manualOnly
                } else {
                    dispatchUpdate(context, ResumeState.ofManual(ResumeLanes.NONE, false))
                    state = manualOnly.copy(manual = ResumeLanes(manualOnly.manual.backup, false))
                }
            } else {
                state = manualOnly
            }
        }
        if (!state.isEmpty()) {
            val automatic = state.automatic
            val manual = state.manual
            // The run lanes are the union of the automatic and manual lanes; manualRestore records
            // whether the manual restore lane survived.
            val lanes = automatic.or(manual)
            return SyncRunPolicy(
                runBackup = lanes.backup,
                runRestore = lanes.restore,
                restoreDocUuids = restoreUuids,
                remoteReadMode = CommitMode.Incremental,
                networkResume = state,
                manualRestore = manual.restore
            )
        }
        // The stored account info changed meanwhile; evaluate it again.
        if (repos.leaseStore.getAccountInfo(accountId) != accountInfo) {
            return checkRestoreStatus(context, accountId)
        }
        return null
    }

    /**
     * Gives a follow-up policy only after a successful pass that ran restore while nothing blocks
     * sync. It covers the documents still pending or claimed for the current account, and doSync
     * runs them as another pass.
     */
    suspend fun fetchPendingRestore(context: Context, policy: SyncRunPolicy, result: SyncResult): SyncRunPolicy? {
        val blockReason = accountFlow2.value
        val status = result.status
        if (blockReason != null || !policy.runRestore || status != ResultStatus.Success) return null
        val account = accountFlow.value ?: return null
        val id = if (account.isBlank()) null else account
        if (id == null) return null
        val docIds = (fetchSyncResult(context) as Sync3Repositories).legacyStore.getPendingAndClaimedIds(id)
        if (blockReason == null && policy.runRestore && status == ResultStatus.Success && docIds.isNotEmpty()) {
            return SyncRunPolicy.forDocs(docIds)
        }
        return null
    }

    /**
     * Without a current account the state is refreshed first, but hasAccount keeps the value read
     * before that refresh and is what setGoogleId receives.
     */
    suspend fun canRestore(context: Context): Boolean {
        val appContext = context.applicationContext
        val account = accountFlow.value
        val hasAccount = !account.isNullOrBlank()
        if (!hasAccount) isAccountVisible(appContext)
        val pendingAccount = getPendingGoogleId(appContext) ?: return false
        // An account other than the runtime's selected one qualifies only when its stored quota is
        // known and exceeded.
        if (connectivityChannel.selectedAccount.value != pendingAccount) {
            val quota = cacheStore.getQuota(appContext, pendingAccount)
            if (quota == null || !quota.isQuotaExceeded) return false
        }
        connectivityChannel.setGoogleId(pendingAccount, hasAccount)
        return true
    }

    /**
     * A missing or blank stored account name gives ResumeState.DEFAULT without opening the
     * database.
     */
    suspend fun getAccountPortion(context: Context): ResumeState? {
        val appContext = context.applicationContext
        val accountId = DriveAuthHelper.getStoredAccountName(appContext)
            ?: return ResumeState.DEFAULT
        if (accountId.isBlank()) return ResumeState.DEFAULT
        val accountRepository = fetchSyncResult(context).repository()
        return accountRepository.getAccountInfo(accountId)
    }

    /**
     * Only an explicit false from the visibility check counts as missing; a null from that check
     * leaves the account usable.
     */
    suspend fun requestExplicitSync(context: Context): Boolean {
        val appContext = context.applicationContext
        val accountContext = appContext.applicationContext
        val error = if (DriveAuthHelper.getActiveAccountName(accountContext) == null) {
            AccountUnavailableException("explicit sync no stored account", null)
        } else if (DriveAuthHelper.getActiveAccountName(accountContext)
                ?.let { DriveAuthHelper.checkAccountVisibility(accountContext, it) } == false
        ) {
            AccountUnavailableException("explicit sync stored account missing", null)
        } else {
            null
        }
        if (error == null) {
            return true
        }
        // preserveDeleteIntent is false here, so no recovery marker is written before the sign-out
        // cleanup.
        handleSyncError(
            appContext,
            error,
            AccountState.Explicit,
            false
        )
        return false
    }

    /**
     * The account is read under runBlockOn before the network call and again after it. The fetched
     * quota is stored and returned only if the account did not change during the fetch; otherwise
     * the method gives null.
     */
    suspend fun fetchAccountInfo(context: Context): DriveStorageQuota? {
        val appContext = context.applicationContext
        val accountId = Ref.ObjectRef<String?>()
        runBlockOn(appContext) { googleId, _ -> accountId.element = googleId }
        val account = accountId.element ?: return null
        val info = try {
            SyncRepositoryFactory.createRepository(appContext, account).fetchQuota()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            DriveLog.e("SyncManager", "refreshStorageQuota failed: ${error.message}")
            return null
        }
        val hasStorage = Ref.BooleanRef()
        val storageFull = Ref.BooleanRef()
        runBlockOn(appContext) { googleId, _ ->
            // Only a quota fetched for the account that is still current is stored.
            if (googleId == account) {
                cacheStore.setQuota(appContext, account, info)
                hasStorage.element = true
                storageFull.element = info.isQuotaExceeded
            }
        }
        DriveLog.d("SyncManager", "refreshStorageQuota fetched hasStorage=${hasStorage.element}")
        if (storageFull.element) {
            // The storage-full handling runs in its own coroutine on the sync scope, so this call
            // returns without waiting for it.
            scope.launch { onDriveStorageFull(appContext, account) }
        }
        return if (hasStorage.element) info else null
    }

    /**
     * Returns true only when the stored account is no longer visible on the device and the silent
     * unavailable-account handling ran. Returns false when there is no stored account or the
     * account is fine, and in the second case the id is saved and the state refreshed.
     */
    suspend fun syncIfVisible(context: Context): Boolean {
        val appContext = context.applicationContext
        if (DriveAuthHelper.getActiveAccountName(appContext) == null) {
            return false
        }
        if (DriveAuthHelper.getActiveAccountName(appContext)?.let {
                DriveAuthHelper.checkAccountVisibility(
                    appContext,
                    it
                )
            } == false) {
            val error = AccountUnavailableException("stored account not visible on foreground", null)
            handleSyncError(appContext, error, AccountState.Silent, false)
            return true
        }
        saveGoogleAccountId(appContext)
        isAccountVisible(appContext)
        return false
    }

    /**
     * Gives null when the controller refuses because a sign-out is running; otherwise it gives
     * whatever the gate continuation stored in the holder.
     */
    suspend fun isAccountVisible(context: Context): Any? {
        val holder = Ref.ObjectRef<SyncAccountUpdateDto>()
        val ready = backupService.runIfNotSigningOut(
            RefreshAccountStateGateContinuation(context, holder)::invoke
        )
        return if (!ready) null else holder.element
    }

    suspend fun processEntriesAll(
        context: Context,
        tokens: List<String>
    ) {
        // Tokens are passed as the third argument with an empty second list; without a current
        // account nothing is enqueued.
        runBlockOn(context) { accountId, repos -> repos.legacyStore.enqueueRemoteDeletes(accountId, emptyList(), tokens) }
    }

    // Reports a full local storage for a policy that moves data; returns true when it was reported.
    internal suspend fun rejectContentSyncBeforeLocalDatabaseWrite(context: Context, policy: SyncRunPolicy): Boolean {
        if (!policy.runBackup && !policy.runRestore) {
            return false
        }
        // Without a stored account nothing is checked or reported, so signed-out runs never hit
        // the storage-full path here.
        val accountName = DriveAuthHelper.getStoredAccountName(context)
        if (accountName == null || accountName.isBlank()) {
            return false
        }
        if (hasEnoughStorage(context)) {
            return false
        }
        onSyncFailed(policy, LocalStorageFullException())
        return true
    }

    /**
     * Gives a follow-up backup policy after a successful pass while a local edit is still pending.
     * Nothing follows when the account's Drive storage is known full, when backup is off in
     * settings, or when the gate denies LOCAL_EDIT. Each of those cases ends the progress session.
     */
    private suspend fun maybeSync(
        context: Context,
        result: SyncResult
    ): SyncRunPolicy? {
        if (result.status != ResultStatus.Success) {
            return null
        }
        val hasPendingEdit = pendingLocalEditId(context) != null
        if (!hasPendingEdit) {
            return null
        }
        val accountId = getPendingGoogleId(context)
        val loginStatus = driveRepository
        if (accountId != null) {
            // isAccountReady is true when the account's Drive storage is known full, so a full
            // account gets no follow-up backup.
            if (isAccountReady(context, accountId)) {
                loginStatus.finishSession()
                DriveLog.d("SyncManager", "pending operation suppressed: account not ready")
                return null
            }
        }
        val cache = AccountCache.getInstance(context.applicationContext)
        val backupExists = isSyncEnabled(cache.isDisabled(), cache.isDisabledInit())
        val cleanEnabled = cache.isDiarEnabled()
        val autoPolicy = SyncRunPolicy.NONE
        val syncPolicy = SyncRunPolicy.forBackupRestore(backupExists, cleanEnabled)
        val compose = backupExists && NetworkGate.isAllowedByPolicy(context, syncPolicy, DriveStatus.LOCAL_EDIT)
        // The follow-up keeps the settings' restore switch and always sets backup on.
        val backupOnly = if (hasPendingEdit && backupExists && compose) {
            SyncRunPolicy.forBackupRestore(true, cleanEnabled)
        } else {
            null
        }
        return if (backupOnly != null) {
            DriveLog.d("SyncManager", "auto-restore after remote commit")
            backupOnly
        } else {
            loginStatus.finishSession()
            null
        }
    }

    suspend fun processEntries(context: Context, tokens: List<AiDocument>) {
        // The continuation records local-only deletes for the current account; without one nothing
        // is recorded.
        runBlockOn(context, RecordLocalOnlyDeleteContinuation(tokens, context))
    }

    /** Records [documents] as deleted together with their cloud copies. */
    suspend fun processEntriesLocal(context: Context, documents: List<AiDocument>) {
        runBlockOn(context, RecordCloudDeleteTimestamps(documents, context))
    }

    /** Deletes [documents] together with their cloud copies (the locked delete of one document). */
    suspend fun processEntriesLocked(context: Context, documents: List<AiDocument>) {
        processEntriesLocal(context, documents)
    }

    /** Deletes shared [documents] together with their cloud copies. */
    suspend fun processSharedEntries(context: Context, documents: List<AiDocument>) {
        processEntriesLocal(context, documents)
    }

    /** Runs a delete-record [action] for the current account; without an account nothing is recorded. */
    suspend fun runDeleteAction(context: Context, action: suspend (String, Sync3Repositories) -> Unit) {
        runBlockOn(context.applicationContext, action)
    }

    /** Runs the delete-record [action] of single pages for the current account. */
    suspend fun runLocalDelete(context: Context, action: suspend (String, Sync3Repositories) -> Unit) {
        runDeleteAction(context, action)
    }

    internal suspend fun runWithOptions(context: Context, apiToken: SyncRunPolicy) {
        // The continuation records the policy's interruption against the current account, and does
        // nothing when there is no account.
        runBlockOn(context, RecordNetworkInterruptionContinuation(apiToken, context)::invoke)
    }

    /**
     * Performs the sign-out flow. The controller is told a sign-out begins and progress is reset
     * before the cleanup coroutine starts. Auth is refreshed and timed while the cleanup runs.
     * Account-state refresh and unavailable-account handling wait for the cleanup to finish.
     */
    suspend fun performSync(appContext: Context) {
        val context = appContext.applicationContext
        // The signed-in Google id: the sign-out cleanup drops this account's sync partition.
        val googleAccountId = DriveAuthHelper.getGoogleId(context)
        val handle = backupService.beginSignOut { }
        driveRepository.resetProgress(true, true)
        val cleanup = scope.launch { RequestSignOutAction(handle, context, googleAccountId.orEmpty())() }

        val startedAt = System.currentTimeMillis()
        DriveAuthHelper.refreshAuth(context)
        DriveLog.d("SyncManager", "sync request elapsed ${System.currentTimeMillis() - startedAt}ms")
        // Once the account's partition is dropped and Google is signed out, the engine lets the
        // account go and the open sync pages close.
        scope.launch {
            cleanup.join()
            RefreshAccountStateContinuation2(context).resume()
            HandleAccountUnavailableContinuation(context).run()
        }
    }

    suspend fun runRestoreForAccount(context: Context, uuid: String, trigger: AccountState): Any {
        val applicationContext = context.applicationContext
        // A restore-only policy for one document. Only an explicit trigger counts as a user
        // request, and the manual RESTORE lane is set for resume.
        val policy = SyncRunPolicy(false, true, setOf(uuid), trigger, if (trigger == (AccountState.Explicit)) RestoreTrigger.User else RestoreTrigger.Automatic, CommitMode.Incremental, ResumeState.ResumeStateFactory.ofManual(ResumeLanes.RESTORE, false), true, false)
        // If the gate queues the policy, nothing else runs and an empty result comes back.
        if (commitOrRetry(applicationContext, policy, DriveStatus.TASK_START)) {
            return defaultConfig()
        }
        isAccountVisible(applicationContext)
        if (trigger == (AccountState.Explicit)) {
            if (!(requestExplicitSync(applicationContext))) {
                return defaultConfig()
            }
        }
        if (!(hasEnoughStorage(applicationContext))) {
            onSyncFailed(policy, LocalStorageFullException())
            return defaultConfig()
        }
        try {
            // A false result means there was no current account for the document restore, and an
            // empty result is returned.
            if (!(runSuspendBlock(applicationContext, RestoreDocCoroutine(uuid)::invoke) as Boolean)) {
                return defaultConfig()
            }
        } catch (e: Exception) {
            // A full local storage is reported through onSyncFailed; any other exception
            // propagates to the caller.
            if (!(e.isLocalStorageFull())) {
                throw e
            }
            onSyncFailed(policy, e)
            return defaultConfig()
        }
        // The document is recorded under the current revision only when the controller has a
        // restore policy or an active policy.
        fetchItem(uuid)
        DriveLog.importFromDrive()
        // Runs on the sync scope, so cancelling this caller ends only its await and not the sync
        // itself.
        return scope.async { performSync(applicationContext, policy, false, false) }.await()
    }

    /** Restores the document of [item] at the user's request from the restore list. */
    suspend fun startRestore(context: Context, item: RestoreItem): Any =
        runRestoreForAccount(context, item.uuid, AccountState.Explicit)

    /**
     * Loops while the given account stays signed in. It returns true when that account is gone or
     * has no lanes left, and false when the network is not allowed, a run fails, or sync waits for
     * the network. Each pass reads checkRestoreStatus again, so the loop ends once every stored
     * lane has been cleared.
     */
    suspend fun shouldRetryDriveRestore(context: Context, uuid: String): Boolean {
        val applicationContext = context.applicationContext
        // Keeps restoring while the signed-in account is still the given one.
        while (true) {
            val account = DriveAuthHelper.getSignedInAccount(applicationContext)?.takeIf { !it.isBlank() }
                ?: return true
            if (account != uuid) {
                return true
            }
            if (!(NetworkGate.isActiveNetworkAllowed(applicationContext, DriveStatus.DRIVE_FAILURE))) {
                return false
            }
            val policy = checkRestoreStatus(applicationContext, uuid)
            if (policy == null) {
                backupService.resetStatus()
                return true
            }
            DriveLog.importFromDrive()
            val result = try {
                performSync(applicationContext, policy, false, false)
            } catch (e: CancellationException) {
                throw e
            } catch (e: IOException) {
                // Other IO failures clear the policy's resume lanes so they are not retried. A
                // lost network or remote session keeps them for a later resume.
                if (!e.isNetworkUnavailable() && !(e.isRemoteSessionUnavailable())) {
                    dispatchUpdate(applicationContext, policy.networkResume)
                }
                DriveLog.importFromDrive()
                return false
            }
            if (accountFlow2.value == BlockReason.WaitingNetwork) {
                return false
            }
            if (result.status != ResultStatus.Success) {
                dispatchUpdate(applicationContext, policy.networkResume)
                return false
            }
            // A pass that ran backup stops the loop when the account's Drive storage is known
            // full; otherwise the loop checks the lanes again.
            if (policy.runBackup && isAccountReady(applicationContext, uuid)) {
                backupService.resetStatus()
                return true
            }
        }
    }

    /**
     * Only starts the restore loop when the active network is allowed and a non-blank account is
     * signed in; the loop's result is discarded.
     */
    suspend fun checkDriveAccountAndRetry(context: Context) {
        if (!NetworkGate.isActiveNetworkAllowed(context, DriveStatus.DRIVE_FAILURE)) {
            return
        }
        val applicationContext = context.applicationContext
        val account = DriveAuthHelper.getSignedInAccount(applicationContext)?.takeIf { !it.isBlank() }
            ?: return
        shouldRetryDriveRestore(context, account)
    }

    suspend fun runRestoreIfNeeded(context: Context, policy: SyncRunPolicy): Any {
        // A policy the controller was still tracking is untracked and not run.
        if (backupService.untrackPolicy(policy)) {
            DriveLog.importFromDrive()
            return defaultConfig()
        }
        return performSync(context, policy, false, false)
    }

    /**
     * Runs sync passes until the controller stops asking for more. A pass counts only once its
     * handle is marked countsAsSync. The results of counted, non-discarded passes are merged. The
     * last counting policy drives the post-success steps, the result store and completion
     * reporting.
     */
    suspend fun doSync(
        applicationContext: Context,
        syncConfig: SyncRunPolicy,
        silent: Boolean,
        force: Boolean,
        handle: SyncController.ActiveSyncHandle?
    ): SyncResult {
        // The context is kept as the application context because coroutines launched on scope
        // may outlive the caller.
        val context = applicationContext.applicationContext
        // Results of counted passes, merged once the loop ends.
        val results = ArrayList<SyncResult>()
        var pendingHandle = handle
        var lastPolicy: SyncRunPolicy? = null
        var synced = false
        // Becomes true after the first pass the controller keeps running, and is passed to
        // processItem as its last argument for later passes.
        var retried = false
        var notifyCompletion = false

        // Runs sync passes until the controller no longer asks for another one.
        while (true) {
            var activeHandle: SyncController.ActiveSyncHandle? = null
            try {
                // A handle passed in is used for the first pass only; later passes get theirs from
                // processItem.
                val current = pendingHandle?.also { pendingHandle = null }
                    ?: processItem(context, syncConfig, silent, force, retried)
                activeHandle = current
                val result = current.task.await()
                if (current.notifyCompletion) notifyCompletion = true
                // A standalone or policy-update pass returns its own result right away, skipping
                // the merge, the result store and completion reporting.
                if (current.isStandalone()) return result
                if (current.requiresPolicyUpdate()) {
                    handlePolicyChange(context, current.policy)
                    return result
                }
                if (current.countsAsSync) {
                    synced = true
                    lastPolicy = current.policy
                }
                // Until some pass counts as a sync, each result goes straight back to the caller.
                if (!synced) return result
                if (!current.isDiscarded()) results.add(result)

                var nextPolicy: SyncRunPolicy? = null
                val connected = checkConnectivity(context)
                // Losing the allowed network after a pass that moved data schedules a full sync as
                // the next policy.
                if (shouldReset(current.policy, connected)) {
                    nextPolicy = SyncRunPolicy.fullSync()
                } else if (connected) {
                    val policy = current.policy
                    if (policy.isManual() && policy.verbose) DriveLog.d("SyncManager", "manual sync finished policy=$policy")
                }
                // A follow-up and an extra policy are merged into one next policy. For example, a
                // full-sync reset plus a pending-restore policy become one merged request.
                followUpPolicy(context, result)?.let { update ->
                    val existing = nextPolicy
                    nextPolicy = if (existing != null) mergePolicies(existing, update) else update
                }
                if (current.hasExtraPolicy()) {
                    extraPolicy(context, current.policy, result)?.let { update ->
                        val existing = nextPolicy
                        nextPolicy = if (existing != null) mergePolicies(existing, update) else update
                    }
                }
                if (result.status == ResultStatus.Success) {
                    val name = accountName.value?.takeUnless { it.isBlank() }
                    if (name != null) {
                        backupService.runWhile(current.task) { onSyncSucceeded(context, name) }
                    }
                }
                // If the controller keeps the task and takes nextPolicy, another pass runs;
                // otherwise the collected results are finalised.
                if (backupService.tryReleaseTask(current.task, nextPolicy)) {
                    retried = true
                    continue
                }
                val merged = mergeResults(results)
                // Never null here, because synced becomes true only together with lastPolicy.
                val policy = checkNotNull(lastPolicy)
                runAutoSync(context, policy, merged)
                resultStore.record(merged, policy)
                if (notifyCompletion) connectivityChannel.reportCompletion(merged, policy)
                return merged
            } catch (error: CancellationException) {
                // Only a pass that counted as a sync owns the task, so only then is it released.
                val shouldRelease = synced || activeHandle?.countsAsSync == true
                // A cancellation that is not a recoverable authorization releases the task,
                // launches failure handling when the release succeeds, and is rethrown.
                if (!error.isRecoverableAuthorization()) {
                    if (shouldRelease) {
                        activeHandle?.task?.let { deferred ->
                            if (backupService.tryReleaseTask(deferred, null)) {
                                val name = accountName.value
                                // onSyncFailed is launched on scope so it is not tied to the
                                // caller's cancelled job.
                                scope.launch { onSyncFailed(context, name) }
                            }
                        }
                    }
                    throw error
                }
                if (shouldRelease) {
                    activeHandle?.task?.let { backupService.releaseTask(it) }
                }
                clearSyncState(context)
                return emptySyncResult()
            } catch (error: Exception) {
                val shouldRelease = synced || activeHandle?.countsAsSync == true
                // Ignorable errors and recoverable authorization errors only release the task and
                // give an empty result.
                if (error.isIgnorable()) {
                    if (shouldRelease) {
                        activeHandle?.task?.let { backupService.releaseTask(it) }
                    }
                    return emptySyncResult()
                }
                if (error.isRecoverableAuthorization()) {
                    if (shouldRelease) {
                        activeHandle?.task?.let { backupService.releaseTask(it) }
                    }
                    return emptySyncResult()
                }
                // Errors that are not auth errors propagate after the same release attempt as a
                // cancellation.
                if (!AuthErrorClassifier.isAuthError(error)) {
                    if (shouldRelease) {
                        activeHandle?.task?.let { deferred ->
                            if (backupService.tryReleaseTask(deferred, null)) {
                                val name = accountName.value
                                scope.launch { onSyncFailed(context, name) }
                            }
                        }
                    }
                    throw error
                }
                if (shouldRelease) {
                    activeHandle?.task?.let { backupService.releaseTask(it) }
                }
                // For auth errors, whether the error is transient becomes preserveDeleteIntent,
                // which decides whether a recovery marker is written before the sign-out.
                val isRetryScheduled = error.isTransient()
                handleSyncError(context, error, syncConfig.accountUnavailableTrigger, isRetryScheduled)
                return emptySyncResult()
            }
        }
    }

    /**
     * 任一策略条件成立时，把该文档记录到当前修订版本下。
     */
    suspend fun fetchItem(docName: String) {
        if (backupService.hasRestorePolicy() || backupService.isPolicyActive()) {
            val runId = driveRepository.getRevision()
            val collection = listOf(docName)
            driveRepository.recordRestoredDocs(runId, collection)
        }
    }

    /**
     * 上传准备：账号可用时设置账号并下发续传状态，然后按策略返回原策略、
     * 转换后的策略，或 null（跳过上传）。
     *
     * 不运行备份或没有可用的 Google 账号时，原样返回策略。
     */
    suspend fun prepareUpload(context: Context, policy: SyncRunPolicy): SyncRunPolicy? {
        if (!policy.runBackup) return policy

        // The rest of the method runs only when the pending account's Drive storage is known full;
        // any other account state returns the policy unchanged.
        val account = getPendingGoogleId(context)
            ?.takeIf { isAccountReady(context, it) }
            ?: return policy

        val userInitiated = policy.requestOrigin == RestoreTrigger.User
        // Marks the account in the runtime, flagged as user-initiated when the request came from
        // the user.
        connectivityChannel.setGoogleId(account, userInitiated)

        // 仅保留备份通道的续传状态
        try {
            ResumeLanes.BACKUP.let { mask ->
                dispatchUpdate(
                    context,
                    ResumeState(
                        automatic = policy.networkResume.automatic.and(mask),
                        manual = policy.networkResume.manual.and(mask),
                    )
                )
            }
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) {
            // A failure to clear the backup lanes is only logged, so the policy is still
            // downgraded.
            DriveLog.e("导出恢复失败", e)
        }

        driveRepository.finishSession()

        // Restore plus backup keeps the restore part; backup alone gives null, and performSync
        // then returns an empty result.
        val finalPolicy = if (!policy.runBackup) {
            policy
        } else if (policy.runRestore) {
            policy.withoutUnhandledBackup()
        } else {
            null
        }

        if (finalPolicy == null) {
            return null
        }

        if (finalPolicy != policy) {
            DriveLog.d("策略被降级: $policy → $finalPolicy")
        }

        return finalPolicy
    }

    /**
     * 执行同步：依次检查是否已请求同步、账号可见性、显式账号状态和上传准备，
     * 任一步失败时返回默认结果，否则在协程作用域中运行同步并等待其结果。
     */
    suspend fun performSync(
        context: Context,
        record: SyncRunPolicy,
        updateStatus: Boolean,
        resetRecovery: Boolean
    ): SyncResult {
        val appContext = context.applicationContext

        // Every caller of this overload goes through the gate again, even one that has already
        // checked it.
        if (commitOrRetry(appContext, record, DriveStatus.TASK_START)) {
            return defaultConfig()
        }

        isAccountVisible(appContext)

        if (record.accountUnavailableTrigger == AccountState.Explicit) {
            if (!requestExplicitSync(appContext)) {
                return defaultConfig()
            }
        }

        val account = prepareUpload(appContext, record) ?: return defaultConfig()

        // updateStatus and resetRecovery become doSync's silent and force. The run is a child of
        // the sync scope, not of the caller, so the caller's cancellation ends only its await.
        return scope.async {
            doSync(appContext, account, updateStatus, resetRecovery, null)
        }.await()
    }

    /**
     * 门控检查通过后，若正在等待网络且任务尚未就绪，则针对可见账号启动同步，
     * 否则重置控制器状态。
     */
    suspend fun waitForNetworkAndSync(
        context: Context,
        targetAccount: Boolean,
        attemptSeq: Boolean
    ) {
        // Policies queued for the network are tested against NETWORK_CALLBACK, so a callback can
        // release them.
        val recovery: (SyncRunPolicy) -> Boolean = { NetworkGate.isAllowedByPolicy(context, it, DriveStatus.NETWORK_CALLBACK) }
        val resumePolicy = PolicyPublisher(attemptSeq)
        val passedGate = backupService.runWithInterruption(recovery, resumePolicy) {
            InterruptedPolicyAction(
                context = context,
            ).invoke(it)
        }

        // A non-null answer means the controller handled the interrupted policy, and nothing
        // further is done here.
        if (passedGate != null) {
            DriveLog.d("门控拦截")
            return
        }

        // The resume step below runs only for the target account, while sync waits for the network
        // and no task is ready.
        if (!targetAccount) return

        if (accountFlow2.value != BlockReason.WaitingNetwork) {
            return
        }

        if (backupService.isTaskReady()) {
            DriveLog.d("门控通过")
            return
        }

        val readyContext = isAccountVisible(context)
        if (readyContext != null) {
            scope.launch {
                ApplyNetworkGateEffectsStep(
                    context = context,
                    gateInfo = readyContext as SyncAccountUpdateDto,
                ).invoke(this)
            }
        } else {
            // When the account cannot be refreshed, for example during a sign-out, the controller
            // status is reset instead of resuming.
            backupService.resetStatus()
        }
    }

    /**
     * 根据用户偏好和本地待处理数据生成同步策略，必要时重置计数器，然后执行同步。
     */
    suspend fun checkSyncNeeded(context: Context): Any? {
        val appContext = context.applicationContext
        val cache = AccountCache.getInstance(appContext)
        val desiredBackup = isSyncEnabled(cache.isDisabled(), cache.isDisabledInit())
        val desiredRestore = cache.isDiarEnabled()
        val localPending = hasPendingData(appContext)

        // 无用户偏好且无本地待处理 → 跳过
        if (!desiredBackup && !desiredRestore && !localPending) {
            DriveLog.d("没有备份选择，什么也不做")
            return defaultConfig()
        }

        DriveLog.d("source to backup object")
        var effectivePolicy = SyncRunPolicy.Factory.forBackupRestore(desiredBackup, desiredRestore)

        // Despite its name, batteryLow holds the gate's answer for the settings policy under
        // LOCAL_EDIT and is true when that policy is allowed.
        var batteryLow = NetworkGate.isAllowedByPolicy(
            appContext,
            effectivePolicy,
            DriveStatus.LOCAL_EDIT,
        )

        // 策略不被允许但有本地待处理数据时，改用允许的自动增量策略
        if (!batteryLow && localPending &&
            NetworkGate.isAllowedByPolicy(appContext, SyncRunPolicy.Factory.automaticIncremental(), DriveStatus.LOCAL_EDIT)
        ) {
            effectivePolicy = SyncRunPolicy.Factory.automaticIncremental()
        }

        // The progress session ends when the chosen policy has no backup or the settings policy
        // was denied.
        if (!effectivePolicy.runBackup || !batteryLow) {
            driveRepository.finishSession()
        }

        if (effectivePolicy.bypassNetworkTypePreference) {
            DriveLog.d("restore privacy")
        }

        // Whether the gate let the policy through (true) or queued it is passed on as
        // resetRecovery.
        val shouldRetry = !commitOrRetry(appContext, effectivePolicy, DriveStatus.LOCAL_EDIT)

        return performSync(appContext, effectivePolicy, false, shouldRetry)
    }

    suspend fun shouldResumeSilentlyAfterNetworkSwitch(context: Context): Boolean {
        // 检查当前是否可以上传
        val canUpload = NetworkGate.isActiveNetworkAllowed(context, DriveStatus.DRIVE_FAILURE)

        if (canUpload && consumeRecentNetworkSwitchRecovery()) {
            return true
        }

        // 等待5秒后再次检查
        delay(5000L)
        val canUploadAfter = NetworkGate.isActiveNetworkAllowed(context, DriveStatus.DRIVE_FAILURE)
        // A first check that fails makes a later allowed network enough on its own, with no
        // consumeRecentNetworkSwitchRecovery call. A first check that passes but was not recently
        // triggered needs both to hold again after the wait.
        val triggered = if (canUploadAfter) {
            // The first check already consumed any stored timestamp, so after the wait only a
            // trigger recorded during those 5 seconds can count.
            consumeRecentNetworkSwitchRecovery()
        } else {
            false
        }

        // 条件：等待后可上传，且首次检查时不可上传或近期已触发
        return canUploadAfter && (!canUpload || triggered)
    }

    // Syncs the account's pending documents first, then a stored or default policy.
    suspend fun syncCurrentAccount(
        context: Context,
        includeCloudComparison: Boolean
    ): SyncResult? {
        val appContext = context.applicationContext
        saveGoogleAccountId(appContext)
        val googleId = getPendingGoogleId(appContext) ?: return null
        val info = fetchSyncResult(appContext)
        val cache = AccountCache.getInstance(appContext)
        val dirtyGoogleIds = info.legacyStore.getPendingIds(googleId)
        var result: SyncResult? = null
        // Pending documents run first. A failed run, or one that leaves an error state, ends the
        // method with that result.
        if (dirtyGoogleIds.isNotEmpty()) {
            DriveLog.d("SyncManager") { "syncCurrentAccount before backup dirty=${dirtyGoogleIds.size}" }
            result = runPolicy(
                appContext,
                SyncRunPolicy.forDocs(dirtyGoogleIds)
            ) ?: return null
            // A null from runGuarded means an IO failure, and the whole method then gives null.
            if (result.status != ResultStatus.Success || syncErrorState.value != null) return result
        }
        val storedPolicy = loadPendingPolicy(appContext, googleId)
        if (storedPolicy == null) {
            // Without a stored policy, the settings decide the lanes. For example,
            // includeCloudComparison false gives a policy with no lanes, which returns the earlier
            // result or null.
            val compareCloud = isSyncEnabled(cache.isDisabled(), cache.isDisabledInit())
            val uploadEnabled = cache.isDiarEnabled()
            val cloudComparison = includeCloudComparison && compareCloud
            val upload = includeCloudComparison && uploadEnabled
            val policy = SyncRunPolicy(
                cloudComparison,
                upload,
                remoteReadMode = CommitMode.Incremental,
                networkResume = ResumeState.ofAutomatic(ResumeLanes(cloudComparison, upload))
            )
            if (policy.isNoop) return result
            return runPolicy(appContext, policy)
        }
        // A stored policy is removed before it runs, so it is used for one sync only.
        clearPendingPolicy(appContext, googleId)
        return runPolicy(appContext, storedPolicy)
    }

    // Runs the block, treating I/O failures as a skipped sync.
    suspend fun runGuarded(
        reason: String,
        block: suspend () -> SyncResult?
    ): SyncResult? {
        // Only IOException becomes a skipped sync; cancellation and every other exception reach
        // the caller.
        return try {
            block()
        } catch (e: CancellationException) {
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
            performSync(context, policy, false, false)
        }
    }

    /**
     * Sign-out cleanup for an account. The account's sync partition is dropped, and the cleanup in
     * finally runs even if that drop throws. In that case the exception still propagates after the
     * cleanup.
     */
    suspend fun storeItem(
        context: Context,
        googleIdAtStart: String?,
        skipSync3BackupBeforeSwitch: Boolean,
        signedOutResult: Boolean
    ) {
        val appContext = context.applicationContext
        val accountCache = AccountCache.getInstance(appContext)
        val expectedGoogleId = googleIdAtStart
            ?: DriveAuthHelper.getGoogleId(appContext)?.takeIf { it.isNotBlank() }

        try {
            if (expectedGoogleId != null) {
                deleteAccountPartition(fetchSyncResult(appContext).database, expectedGoogleId)
            }
        } finally {
            if (!signedOutResult) {
                // Drop the recovery marker unless it belongs to another account.
                val prefs = appContext.applicationContext
                    .getSharedPreferences("sync3_remote_generation_recovery", 0)
                val pendingId = prefs.getString("pending_google_id", null)
                // A marker stored for another account is kept; with no known account, any marker
                // is removed.
                if (pendingId != null && (expectedGoogleId == null || pendingId == expectedGoogleId)) {
                    prefs.edit().remove("pending_google_id").apply()
                }
            }

            fileOwnershipTracker.ownerId = ""
            fileOwnershipTracker.ownerEmail = ""
            fileOwnershipTracker.ownedFileIds.clear()
            cacheStore.clear(appContext)
            accountCache.clearSyncState()
            accountCache.clearDisableFlags()

            val currentEmail = DriveAuthHelper.getGoogleId(appContext)
            // If a different account signed in during the cleanup, the saved account and the
            // Google sign-in are left alone.
            if (googleIdAtStart != null && currentEmail != null && currentEmail != googleIdAtStart) {
                DriveLog.d("SyncManager") {
                    "Skipping account-status update after sign-in switch"
                }
            } else {
                // The saved account is cleared, and Google is signed out only when
                // skipSync3BackupBeforeSwitch is set.
                accountCache.saveAccount("", "")
                if (skipSync3BackupBeforeSwitch) {
                    DriveAuthHelper.signOut(appContext)
                }
            }
        }
    }

    /**
     * Gives false when the controller refuses because a sign-out is running, whatever the block
     * would have answered.
     */
    suspend fun awaitCondition(
        context: Context,
        block: suspend (Context) -> Boolean
    ): Boolean {
        val appContext = context.applicationContext
        var conditionMet = false
        val completed = backupService.runIfNotSigningOut {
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
        // An empty state changes nothing and skips the controller call.
        if (localFolderId.isEmpty()) return
        if (!awaitCondition(context) { appContext ->
                localFolderId.commit(appContext)
            }) return
    }

    /**
     * After a successful run that is not waiting for the network and still has an allowed network,
     * the policy's resume lanes are cleared. The restore loop then starts if documents are still
     * pending or claimed.
     */
    suspend fun runAutoSync(context: Context, policy: SyncRunPolicy, result: SyncResult) {
        if (result.status != ResultStatus.Success) return
        if (accountFlow2.value == BlockReason.WaitingNetwork) return
        if (!NetworkGate.isActiveNetworkAllowed(context, DriveStatus.POST_SUCCESS)) return

        dispatchUpdate(context, policy.networkResume)
        val googleId = DriveAuthHelper.getGoogleId(context.applicationContext) ?: return
        if (!googleId.isBlank()) {
            val resume = syncStoredAccount(context)
            if (resume.isNotEmpty()) launchSyncJob(context, googleId)
        }
    }

    /**
     * True only when the gate continuation ran and left an account whose id equals googleId.
     */
    suspend fun checkRemoteAccount(
        activity: SyncHomeActivity,
        accountName: String,
        googleId: String,
    ): Boolean {
        val acc = Ref.ObjectRef<SyncAccountUpdateDto>()
        val result = backupService.runIfNotSigningOut(
            CommitAuthorizedDriveAccountGateContinuation(activity.applicationContext, accountName, googleId, acc)::invoke,
        )
        if (!result) {
            DriveLog
            return false
        }
        return acc.element?.googleId == googleId
    }

    // True when the last trigger was at most 5 seconds ago; the stored timestamp is consumed.
    suspend fun consumeRecentNetworkSwitchRecovery(): Boolean = errorScope.withLock {
        val triggeredAt = driveClient.timestamp
        val now = SystemClock.elapsedRealtime()
        // For example, a trigger at 10 000 ms read at 14 000 ms gives 4 000, inside the range, so
        // true; at 16 000 ms it gives false. A negative gap also gives false. Any stored value is
        // cleared either way.
        val recent = triggeredAt != null && now - triggeredAt in 0L..5000L
        if (triggeredAt != null) driveClient.timestamp = null
        recent
    }

    /** Runs [block] with the current account's id and repositories; without one nothing runs. */
    private suspend fun runBlockOn(context: Context, block: suspend (String, Sync3Repositories) -> Unit) {
        val googleId = accountFlow.value?.takeIf { it.isNotBlank() } ?: return
        block(googleId, syncRepositoryProvider(context))
    }

    /**
     * Same as runBlockOn with the arguments handed to the block in the opposite order.
     */
    private suspend fun runWithCallback(context: Context, block: suspend (Sync3Repositories, String) -> Unit) =
        runBlockOn(context) { googleId, repos -> block(repos, googleId) }

    /**
     * Both the caller's block and a remote-copy check must be true. Without a current account the
     * block never runs and the result is false. The second check reads the account again, so an
     * account cleared in between leaves its flag false.
     */
    suspend fun hasRemoteUpdate(
        context: Context,
        block: suspend (String, Sync3Repositories) -> Boolean,
    ): Boolean {
        val appCtx = context.applicationContext
        val acc = Ref.ObjectRef<Pair<String, Sync3Repositories>?>()
        runBlockOn(appCtx, CurrentAccountRemoteCopyLambda(acc))
        val (googleId, repo) = acc.element ?: return false
        val repoResult = block(googleId, repo)
        val remoteResult = Ref.BooleanRef()
        runBlockOn(appCtx, RemoteCopyCheckCoroutine(remoteResult, googleId))
        return repoResult && remoteResult.element
    }

    /**
     * Synchronized so two threads cannot both register a callback. A failed registration leaves
     * isRunning false, so a later call tries again.
     */
    @Synchronized
    fun clearSyncState(context: Context) {
        if (isRunning) return
        val appContext = context.applicationContext
        val connMgr = appContext.getSystemService("connectivity") as ConnectivityManager
        val callback = SyncNetworkCallback(appContext)
        try {
            connMgr.registerDefaultNetworkCallback(callback)
            isRunning = true
            DriveLog
        } catch (e: Exception) {
            DriveLog
        }
    }

    /**
     * The mutex makes the active-check and launch atomic, so at most one restore loop runs. While
     * it runs, requests for any account are dropped.
     */
    suspend fun launchSyncJob(context: Context, accountName: String) {
        if (accountName.isBlank()) return
        launchMutex.withLock {
            if (remoteJob?.isActive == true) return
            val appCtx = context.applicationContext
            remoteJob = scope.launch { shouldRetryDriveRestore(appCtx, accountName) }
        }
    }

    /**
     * Asks the controller to start a new sync or reuse a running one, passing the current account
     * id and callbacks for completion, a recursive publish, pending starts and the notifier.
     */
    suspend fun processItem(
        context: Context,
        policy: SyncRunPolicy,
        isInternal: Boolean,
        verifyBeforeSync: Boolean,
        isInitialSync: Boolean,
    ): SyncController.ActiveSyncHandle {
        val currentRepo = driveRepository
        val googleId = accountFlow.value?.takeUnless { it.isBlank() }
        // The revision is read before the controller call, so admission bumps and deferred
        // restores are stamped with the revision current at start.
        val revision = currentRepo.getRevision()
        val onComplete = SecondaryViewClickAction(context, 2)
        val onRecurse = { PolicyPublisher(verifyBeforeSync)(policy) }
        val onItemDone = StartPendingSyncLambda(context, googleId)
        val onStop = { startSyncNotifier(context) }
        val result = backupService.startOrReuseSync(
            policy, googleId, { onComplete(it) as Boolean }, onRecurse,
            { onItemDone(it) as Deferred<SyncResult> }, { onStop.invoke() },
            isInternal, isInitialSync,
        )
        if (result.freshBackupAdmissionRequested) {
            currentRepo.bumpBackupAdmission(revision)
            DriveLog
        }
        if (result.pendingDemandRecorded) {
            currentRepo.resumeDeferredRestore(revision)
            DriveLog
        }
        return result
    }

    /**
     * Writes the recovery marker only when preserveDeleteIntent is set and a non-blank Google id
     * is signed in, before the controller runs the sign-out cleanup.
     */
    suspend fun handleSyncError(
        context: Context,
        error: Exception,
        state: AccountState,
        preserveDeleteIntent: Boolean,
    ) {
        DriveLog
        val googleId = DriveAuthHelper.getGoogleId(context.applicationContext)
        if (preserveDeleteIntent && googleId != null) {
            val pendingId = googleId.takeUnless { it.isBlank() }
            if (pendingId != null) {
                context.applicationContext.getSharedPreferences("sync3_remote_generation_recovery", 0)
                    .edit().putString("pending_google_id", pendingId).apply()
            }
        }
        val accountClear = AccountUnavailableCleanup(context, googleId, preserveDeleteIntent)
        backupService.signOutAndRestore({ }, { SignOutAction { accountClear() }.run() })
        // The runtime is told the account state after the sign-out has been handed to the
        // controller.
        connectivityChannel.updateState(state, preserveDeleteIntent)
    }

    /**
     * Path for a full local storage: the progress session ends and both the controller and the
     * runtime are told.
     */
    suspend fun onSyncFailed(policy: SyncRunPolicy, error: Exception) {
        driveRepository.finishSession()
        backupService.notifyLocalStorageFull()
        connectivityChannel.emitStorageFull()
        DriveLog
    }

    /**
     * A run has started: the terminal failure and the stored sync state are cleared before
     * SyncNotifier starts, so it starts from the cleared state.
     */
    private fun startSyncNotifier(context: Context) {
        connectivityChannel.clearTerminalFailure()
        clearSyncState(context)
        SyncNotifier.start(context, connectivityChannel.backupOptionsFlow, connectivityChannel.restoreOptionsFlow)
    }

    /** The storage usage and quota store of the sync engine. */
    val storageUsageStore: SyncStorageUsageStore get() = cacheStore

    /** Policies stored for an account to run instead of the default policy of its next sync. */
    private val pendingPolicies = ConcurrentHashMap<String, SyncRunPolicy>()

    /**
     * Pending policies live only in memory, so they are lost when the process ends.
     */
    private fun loadPendingPolicy(context: Context, googleId: String): SyncRunPolicy? = pendingPolicies[googleId]

    private fun clearPendingPolicy(context: Context, googleId: String) {
        pendingPolicies.remove(googleId)
    }

    /** Stores [policy] as the next run of the current account and syncs that account. */
    suspend fun replaceRunPolicy(context: Context, policy: SyncRunPolicy): SyncResult? {
        val appContext = context.applicationContext
        val googleId = getPendingGoogleId(appContext) ?: return null
        pendingPolicies[googleId] = policy
        return syncCurrentAccount(appContext, true)
    }

    /** Turns sync on with [request] and runs it. */
    suspend fun enableSync(context: Context, request: SyncRunPolicy): SyncResult =
        performSync(context, request, false, false)

    /** Runs [policy] and waits for its result. */
    suspend fun syncAndAwait(context: Context, policy: SyncRunPolicy): SyncResult =
        performSync(context, policy, false, false)

    /**
     * Unique work names; with ExistingWorkPolicy.KEEP, a worker already queued or running under
     * the same name is kept and the new request is dropped.
     */
    const val UPLOAD_WORK = "SyncUploadWork"
    const val DOWNLOAD_WORK = "SyncDownloadWork"

    /**
     * The automatic backup MainActivity asks for on start: the workers of drive.sync run the engine
     * in the background, [SyncDownloadWork] when [restore], [SyncUploadWork] when [backup].
     */
    fun startBackup(context: Context, restore: Boolean, backup: Boolean) {
        // The two workers are independent one-time requests, so both can be queued by one call.
        val workManager = WorkManager.getInstance(context.applicationContext)
        if (backup) workManager.enqueueUniqueWork(UPLOAD_WORK, ExistingWorkPolicy.KEEP, OneTimeWorkRequest.from(SyncUploadWork::class.java))
        if (restore) workManager.enqueueUniqueWork(DOWNLOAD_WORK, ExistingWorkPolicy.KEEP, OneTimeWorkRequest.from(SyncDownloadWork::class.java))
    }

    /** Returns once no sign-out is running. */
    suspend fun awaitReady() {
        // The controller suspends here until any running sign-out has finished.
        backupService.awaitSignOut()
    }

    /** Keeps only the lanes of [state] among the stored resume lanes of the current account. */
    suspend fun applyNetworkResume(context: Context, state: ResumeState) {
        val appContext = context.applicationContext
        // Without a pending account, or with a blank one, nothing is cleared.
        val googleId = getPendingGoogleId(appContext)?.takeIf { it.isNotBlank() } ?: return
        val stored = fetchSyncResult(appContext).leaseStore.getAccountInfo(googleId)
        // For example, stored lanes (backup, restore) with state carrying only backup clear the
        // restore lane.
        dispatchUpdate(appContext, stored.minus(state))
    }

    /** The interruption of [accountEmail] is on record; the UI's view of the allowed network is refreshed. */
    fun clearNetworkResume(context: Context, accountEmail: String) {
        // A blank email is ignored and no refresh is sent.
        if (accountEmail.isBlank()) return
        connectivityChannel.notifyChanged()
    }

    /** Runs a sync for a local change or reset with the policy the settings give. */
    suspend fun requestSync(context: Context, request: SyncRequest): Any? {
        // The trigger is only logged; every request goes through checkSyncNeeded and the current
        // settings.
        DriveLog.d("SyncManager", "requestSync trigger=${request.trigger}")
        return checkSyncNeeded(context.applicationContext)
    }

    /** A request the running sync does not cover waits in the runtime queue for the next run. */
    private fun handlePolicyChange(context: Context, policy: SyncRunPolicy) {
        connectivityChannel.enqueue(policy)
    }

    /**
     * POST_SUCCESS is the status used for every connectivity check between passes.
     */
    private fun checkConnectivity(context: Context): Boolean =
        NetworkGate.isActiveNetworkAllowed(context, DriveStatus.POST_SUCCESS)

    /** A run that moved data and then lost its network is run again in full once it is back. */
    private fun shouldReset(policy: SyncRunPolicy, connected: Boolean): Boolean =
        !connected && !policy.isNoop

    private suspend fun followUpPolicy(context: Context, result: SyncResult): SyncRunPolicy? =
        maybeSync(context, result)

    private suspend fun extraPolicy(context: Context, policy: SyncRunPolicy, result: SyncResult): SyncRunPolicy? =
        fetchPendingRestore(context, policy, result)

    private fun mergePolicies(first: SyncRunPolicy, second: SyncRunPolicy): SyncRunPolicy = first.mergeWith(second)

    /** Records the time of a successful run for the account. */
    private suspend fun onSyncSucceeded(context: Context, googleId: String) {
        // Stores the current time as the account's last sync in the lease store.
        fetchSyncResult(context).leaseStore.updateLastSync(googleId, System.currentTimeMillis())
    }

    /** Ends the progress session of a run that failed after its task was released. */
    private suspend fun onSyncFailed(context: Context, googleId: String?) {
        driveRepository.finishSession()
        DriveLog.d("SyncManager", "sync failed account=$googleId")
    }

    /** Runs [block] with the current account; false when there is no current account. */
    private suspend fun runSuspendBlock(context: Context, block: suspend (String, Sync3Repositories) -> Unit): Boolean {
        val googleId = accountFlow.value?.takeIf { it.isNotBlank() } ?: return false
        block(googleId, syncRepositoryProvider(context))
        return true
    }

    /** Documents still pending or claimed for the stored account. */
    private suspend fun syncStoredAccount(context: Context): Set<String> {
        // Uses the signed-in id rather than accountFlow and gives an empty set when none is
        // stored.
        val googleId = DriveAuthHelper.getGoogleId(context.applicationContext)?.takeIf { it.isNotBlank() }
            ?: return emptySet()
        return fetchSyncResult(context).legacyStore.getPendingAndClaimedIds(googleId)
    }

    /** Keeps restoring for [accountId] while it stays signed in and the network allows it. */
    suspend fun runForAccount(context: Context, accountId: String) {
        shouldRetryDriveRestore(context, accountId)
    }

    /** Drive storage of [googleId] is full: the backup lane stops and the runtime is told. */
    private suspend fun onDriveStorageFull(context: Context, googleId: String) {
        driveRepository.markStorageFull()
        connectivityChannel.emitStorageFull()
        DriveLog.d("SyncManager", "drive storage full account=$googleId")
    }

    /** Clears the stored resume lanes of the current account that [state] carries. */
    private suspend fun ResumeState.commit(context: Context): Boolean =
        runSuspendBlock(context, ClearNetworkResumeContinuation(this)::invoke)
}

/**
 * Every call gives the same FULL policy.
 */
private fun SyncRunPolicy.Factory.fullSync(): SyncRunPolicy = SyncRunPolicy.FULL

/**
 * Only requests that came from the user count as manual.
 */
private fun SyncRunPolicy.isManual(): Boolean = requestOrigin == RestoreTrigger.User

/**
 * Explicit account handling enables the manual-sync log line in doSync.
 */
private val SyncRunPolicy.verbose: Boolean get() = accountUnavailableTrigger == AccountState.Explicit

/** The last used-space reading of [googleId], or null when none was taken for it. */
private fun SyncStorageUsageStore.getUsage(context: Context, googleId: String): AccountSpaceUsed? =
    usageFlow.value?.takeIf { it.googleId == googleId }

/** A reading older than a day no longer shows the account's usage. */
private fun AccountSpaceUsed.isStale(): Boolean =
    System.currentTimeMillis() - updatedAtMillis > 24L * 60 * 60 * 1000

/** Hands every default-network change to [NetworkChangedCoroutine] on the sync scope. */
private class SyncNetworkCallback(private val context: Context) : ConnectivityManager.NetworkCallback() {
    /**
     * Reads the active network again rather than using the one passed in, so the capabilities
     * follow the system default.
     */
    override fun onAvailable(network: Network) {
        onChanged(SyncManager.getActiveCapabilities(context, null))
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        onChanged(networkCapabilities)
    }

    override fun onLost(network: Network) {
        // The lost network is excluded, so a still-listed lost network yields null instead of its
        // old capabilities.
        onChanged(SyncManager.getActiveCapabilities(context, network))
    }

    private fun onChanged(capabilities: NetworkCapabilities?) {
        // Each change is handled on the sync scope, so the callback thread is never blocked by
        // sync work.
        SyncManager.scope.launch { NetworkChangedCoroutine(context, capabilities).run() }
    }
}
