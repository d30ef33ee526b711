package app.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.data.AccountCache
import app.data.FileDataRepo
import app.language.AppPreferences
import app.sync.network.DriveStatus
import app.sync.network.DriveSyncGateway
import app.sync.network.NetworkGate
import app.sync.network.SyncRequest
import app.sync.network.SyncTrigger
import sync.progress.SyncProgressStore
import app.sync3.SyncAccountUpdateDto
import app.sync9.Sync3Repositories
import app.sync10.FileOwnershipTracker
import app.sync10.SyncItemCount
import app.sync10.SyncResult
import app.sync11.BackupRuntime
import app.sync11.SyncStorageUsageStore
import ai.file.model.AiDocument
import ai.file.model.MelbeNo
import com.google.android.gms.auth.api.signin.GoogleSignIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlin.math.max

object SyncManager {
    val scope = CoroutineScope(Dispatchers.IO)
    val driveRepository = SyncProgressStore()
    val cacheStore = SyncStorageUsageStore()
    val networkMonitor = FileOwnershipTracker()

    val lock = Any()
    var initialized = false
    var activeJob: Job? = null
    var pendingJob: Job? = null
    var pendingFlag: Boolean? = null

    val accountIdFlow = MutableStateFlow<String?>(null)
    val accountFlow = MutableStateFlow<String?>(null)
    val accountFlow2 = MutableStateFlow<String?>(null)
    val configStore = MutableStateFlow<Boolean?>(null)
    val backupService = CloudSyncEngine()
    val driveClient = DriveSyncGateway()
    val syncMutex = Mutex()
    val connectivityChannel = BackupRuntime()

    /** Processes the folders on the IO dispatcher and passes the result to [pushFolders]. */
    suspend fun uploadCollection(
        context: Context,
        accountId: String,
        repositories: Sync3Repositories,
        collection: Collection<FileDataRepo.FolderEntry>
    ) {
        val repo = FileDataRepo.getInstance(context.applicationContext)
        // The shadowing value is the result of markFoldersEdited, and that result is what gets
        // pushed, not the input collection.
        val collection = withContext(Dispatchers.IO) {
            repo.markFoldersEdited(collection)
        }
        pushFolders(accountId, repositories, collection)
    }

    /**
     * Records a connectivity change. Returns true when the network became usable after it had
     * been reported as unusable.
     */
    fun onNetworkChanged(context: Context, available: Boolean, capabilities: NetworkCapabilities?): Boolean {
        // Stores the raw availability even when NetworkGate later judges the network unusable.
        configStore.value = available
        val usable = NetworkGate.evaluate(context, capabilities, DriveStatus.NETWORK_CALLBACK, allowNetworkUnavailable = true)
        var becameUsable = false
        if (usable) {
            // pendingFlag starts as null, so the first report never counts as a recovery; only a
            // usable report after an explicit unusable one returns true.
            becameUsable = pendingFlag == false
        }
        pendingFlag = usable

        return becameUsable
    }

    /**
     * Refreshes the stored account, the last upload time and the storage usage for the current account.
     */
    suspend fun refreshSyncState(context: Context): SyncAccountUpdateDto? {
        val appContext = context.applicationContext
        val cache = AccountCache.getInstance(appContext)

        // The snapshot is null unless both the id and the email are present.
        val snapshot = DriveAuthHelper.getGoogleId(appContext)?.let {
            val accs = DriveAuthHelper.getEmail(appContext)
            if (accs != null) {
                SyncAccountUpdateDto(
                    googleId = it,
                    accountEmail = accs,
                    snapshotTime = System.currentTimeMillis()
                )
            } else {
                null
            }
        }

        // Compares against the id from the previous call, since accountIdFlow is only updated
        // further down. Because it starts as null, the first call with a signed-in account also
        // takes this branch.
        if (accountIdFlow.value != snapshot?.googleId) {
            connectivityChannel.consumeSignal(null)
        }

        val leaseStore = if (snapshot != null) {
            // Both the snapshot time and the current time are saved with the account.
            fetchSyncResult(appContext).getLeaseStore().also {
                it.dao.saveAccount(
                    snapshot.googleId,
                    snapshot.accountEmail,
                    snapshot.snapshotTime,
                    System.currentTimeMillis()
                )
            }
        } else {
            null
        }

        // Loads the last upload time from preferences when it is not cached yet.
        if (cache.lastUploadTime == null) {
            if (AppPreferences.get(cache.context).prefs.contains("l_lsut")) {
                cache.lastUploadTime = AppPreferences.get(cache.context).prefs.getLong("l_lsut", 0L)
            }
        }
        val lastUploadTime = cache.lastUploadTime
        if (lastUploadTime != null) {
            if (snapshot != null && leaseStore != null) {
                leaseStore.migrateLastUploadTime(snapshot.googleId, lastUploadTime)
            }
            cache.clearLastUploadTime()
        }

        accountIdFlow.value = snapshot?.googleId
        if (snapshot != null) {
            val usage = cacheStore.getUsage(appContext, snapshot.googleId)
            // A missing usage record requests no backup; only an existing stale one does.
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
        // A blank id is passed on as null.
        val syncAccountId = accountIdFlow.value?.takeIf { it.isNotBlank() }
        backupService.startOrReuseSync(
            syncAccountId,
            AdManagerBanner(context),
            UiEventHandler(context),
            StartPendingSyncLambda(context, syncAccountId, null),
            UiNetworkObserver(context)
        )
    }

    /** Latest edit time of the document or of any of its files. */
    fun fileSize(document: AiDocument): Long {
        val l = document.lastEditTime
        val l2 = document.aiFileList.maxOfOrNull { it.lastEditTime }
        // Long.MIN_VALUE keeps the document's own time when it has no files. For example, a
        // document time of 100 with files at 150 and 120 gives 150, and with no files it gives
        // 100.
        return max(l, l2 ?: Long.MIN_VALUE)
    }

    /**
     * Saves the signed-in Google account id when no id is stored yet and the account's email
     * matches the stored email.
     */
    fun saveGoogleAccountId(context: Context) {
        val acc = DriveAuthHelper.getGoogleId(context)

        // Nothing is written when an id is already stored.
        if (acc == null) {
            val googleAccountId = try {
                GoogleSignIn.getLastSignedInAccount(context.applicationContext)
            } catch (e: Exception) {
                DriveLog.e("saveGoogleAccountId", e)
                null
            }
            val email = googleAccountId?.email
            val googleId = googleAccountId?.id
            val cachedId = context.applicationContext.run {
                val acc2 = DriveAuthHelper.getGoogleId(this)

                if (acc2 == null) {
                    val email2 = DriveAuthHelper.getEmail(this)
                    // The comparison ignores case. A null sign-in email never matches.
                    if (email2 != null && email2.equals(email, ignoreCase = true)) {
                        if (googleId != null) {
                            // A blank id is treated the same as no id.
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
        // Null is also returned when the active network is the given one, so callers can exclude a
        // network they were just told about.
        return activeNetwork?.takeUnless { it == network }?.let { currentActiveNetwork ->
            connectivityManager.getNetworkCapabilities(currentActiveNetwork)
        }
    }

    /** Adds non-blank document relative paths from [folder] and its subfolders to [paths]. */
    fun collectTitles(paths: MutableSet<String>, folder: MelbeNo) {
        for (doc in folder.aiDocumentList) {
            // Blank paths are skipped, and the set drops duplicate paths.
            val r = doc.relativePath.takeIf { !it.isBlank() } ?: continue
            paths.add(r)
        }
        for (subfolder in folder.melbeNoList) {
            collectTitles(paths, subfolder)
        }
    }

    /**
     * Zero counts and empty lists.
     */
    fun defaultConfig(): SyncResult {
        return SyncResult.copyWithPush(
            SyncItemCount(0, 0, 0),
            emptyList(),
            emptyList()
        )
    }

    /**
     * Returns true when the signed-in account has pending remote data to process.
     */
    suspend fun hasPendingData(context: Context): Boolean {
        val applicationContext = context.applicationContext
        val googleId = DriveAuthHelper.getGoogleId(applicationContext) ?: return false
        val ids = fetchSyncResult(context).getRemoteOperations().getPendingIds(googleId)
        // Any single pending upload, download or deletion is enough.
        return ids.uploads.isNotEmpty() || ids.downloads.isNotEmpty() || ids.deletions.isNotEmpty()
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
        // False means the caller may proceed now.
        if (NetworkGate.isAllowedByPolicy(context, policy, status)) {
            return false
        } else {
            // The policy is queued before the state is cleared.
            connectivityChannel.enqueue(policy)
            clearSyncState(context)
            return true
        }
    }

    /** Stamps the progress store, notifies the sync engine and requests a sync. */
    suspend fun syncAfterDelay(context: Context) {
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

        progressStore.markReset(stamp)
        // Pending entries are cleared only after the reset is stamped.
        progressStore.clearPending()

        backupService.onTrigger(SyncTrigger.LOCAL_RESET)
        requestSync(context, SyncRequest.from(SyncTrigger.LOCAL_RESET))
    }
}
