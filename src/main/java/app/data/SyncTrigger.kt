/*
 * Links local edits to the sync machinery through two counters. markLocalEditAndSync stages backup
 * candidates when sync is on, stores a new dirty id and bumps the counters.
 * collectPendingLocalEditOnLibraryScreen watches folderDirtyCounter and hands each new value
 * through PendingEditCollector to syncPendingLocalEdit, which checks for a pending edit and a
 * signed-in account before asking SyncManager whether to sync. The mutex and lastSyncId make that
 * check run once per counter value.
 */
package app.data

import android.content.Context
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.sync9.flushPendingLocalEdit
import app.sync9.nextDirtyId
import app.sync9.pendingLocalEditId
import app.sync.AddLocalBackupCandidatesAction
import app.sync.StageBackupCandidates
import app.sync.SyncManager
import sync.isSyncEnabled
import app.language.AppPreferences

object SyncTrigger {

    private val mutex = Mutex()

    val documentDirtyCounter: MutableStateFlow<Long> = MutableStateFlow(0L)
    val folderDirtyCounter: MutableStateFlow<Long> = MutableStateFlow(0L)
    /**
     * Starts equal to the counter's initial 0, so the first value a collector receives is treated
     * as already handled.
     */
    private var lastSyncId: Long = folderDirtyCounter.value.toLong()

    val documentDirtyFlow: StateFlow<Long> = documentDirtyCounter.asStateFlow()

    suspend fun syncPendingLocalEdit(context: Context, syncId: Long) {
        mutex.withLock {
            // lastSyncId is moved before the account checks, so a value counts as handled even
            // when no sync is requested.
            if (syncId != lastSyncId) {
                lastSyncId = syncId

                val appContext = context.applicationContext

                val pendingId = pendingLocalEditId(appContext)
                if (pendingId != null) {
                    val accountCache = AccountCache.getInstance(appContext)
                    val email = accountCache.getEmail()
                    if (!email.isNullOrEmpty()) {

                        val accountId = accountCache.getId()
                        if (!accountId.isNullOrEmpty()) {
                            SyncManager.checkSyncNeeded(appContext)
                        }
                    }
                }
            }
        }
    }

    internal fun bumpCounter(counter: MutableStateFlow<Long>) {
        // Compare-and-set loop: if another thread changes the counter between the read and the
        // set, the read is retried, so no bump is lost.
        while (true) {
            val current = counter.value.toLong()
            // Wraps around to 1 instead of overflowing
            val next = if (current == Long.MAX_VALUE) 1L else current + 1L
            if (counter.compareAndSet(current, next)) {
                break
            }
        }
    }

    suspend fun syncPendingUuids(uuids: java.util.AbstractSet<String>) {
        // Blank ids are dropped and duplicates merged; nothing is sent when none remain.
        val ids = uuids.filterNot { it.isBlank() }.toSet()
        if (ids.isNotEmpty()) {
            SyncManager.driveRepository.backupLaneCompleted(
                SyncManager.driveRepository.getRevision(), LinkedHashSet(ids)
            )
        }
    }

    fun markLocalEditAndSync(
        context: Context,
        documentUuids: Collection<String>,
        folderUuids: Collection<String>,
        syncFolder: Boolean
    ) {
        val appContext = context.applicationContext
        val accountCache = AccountCache.getInstance(appContext)
        val enabled = isSyncEnabled(accountCache.isDisabled(), accountCache.isDisabledInit())
        val diarEnabled = accountCache.isDiarEnabled()
        // Folder collectors are woken when the caller asks, when sync is enabled, or when
        // isDiarEnabled is true.
        val shouldSyncFolders = syncFolder || enabled || diarEnabled

        if (enabled) {
            val drive = SyncManager.hasEnoughStorage(context)
            if (drive) {
                val uuidSet = documentUuids.filterNot { it.isBlank() }.toCollection(LinkedHashSet())
                val folderSet = folderUuids.filterNot { it.isBlank() }.toCollection(LinkedHashSet())
                if (uuidSet.isNotEmpty() || folderSet.isNotEmpty()) {
                    // UNDISPATCHED runs the block on the calling thread until its first
                    // suspension.
                    SyncManager.scope.launch(
                        start = CoroutineStart.UNDISPATCHED,
                        block = StageBackupCandidates(uuidSet, folderSet)
                    )
                }
                if (SyncManager.accountIdFlow.value) {
                    // These are built as separate sets from the staged ones, so the two launched
                    // blocks never share a collection.
                    val driveUuids = documentUuids.filterNot { it.isBlank() }.toCollection(LinkedHashSet())
                    val driveFolders = folderUuids.filterNot { it.isBlank() }.toCollection(LinkedHashSet())
                    if (driveUuids.isNotEmpty() || driveFolders.isNotEmpty()) {
                        val revision = SyncManager.driveRepository.getRevision()
                        SyncManager.scope.launch(
                            start = CoroutineStart.UNDISPATCHED,
                            block = AddLocalBackupCandidatesAction(revision, driveUuids, driveFolders)
                        )
                    }
                }
            }
        }

        // The steps below run whether or not sync is enabled, so the dirty id and counters advance
        // on every call.
        val finalContext = appContext.applicationContext
        flushPendingLocalEdit(finalContext)

        val prefs = AppPreferences.getInstance(finalContext).prefs
        val key = "sync3_local_edit_dirty_id"
        val current = prefs.getLong(key, 0L)
        val next = nextDirtyId(current)
        prefs.edit().putLong(key, next).apply()

        bumpCounter(documentDirtyCounter)
        if (shouldSyncFolders) {
            bumpCounter(folderDirtyCounter)
        }
    }

    suspend fun collectPendingLocalEditOnLibraryScreen(context: Context) {
        // A StateFlow never completes, so this suspends until the caller is cancelled; quick
        // successive bumps may be conflated into the latest value.
        folderDirtyCounter.collect(PendingEditCollector(context))
    }
}
