/*
 * Describes one sync run: whether to back up and restore, which documents to restore, how the
 * remote is read, and the network resume state. The class is an immutable data class, so
 * normalized and restrictToDocs return adjusted copies or the same instance. The factory builds
 * the usual presets. isNoop and bypassNetworkTypePreference feed SyncGate.shouldRestore, and
 * requestOrigin decides respectsPolicy.
 */
package app.sync

import app.sync.network.ResumeLanes
import app.sync.network.ResumeState
import app.util.SetOps

public data class SyncRunPolicy(
    val runBackup: Boolean,
    val runRestore: Boolean,
    val restoreDocUuids: Set<String>? = null,
    val accountUnavailableTrigger: AccountState = AccountState.Silent,
    val requestOrigin: RestoreTrigger = RestoreTrigger.Automatic,
    val remoteReadMode: CommitMode,
    val networkResume: ResumeState = ResumeState.DEFAULT,
    val bypassNetworkTypePreference: Boolean = false,
    val manualRestore: Boolean = false,
    val requiresFreshLocalBackupSnapshot: Boolean = false,
) {
    /**
     * True only when both lanes are off, as in NONE and automaticIncremental().
     */
    public val isNoop: Boolean
        get() {
            return !runBackup && !runRestore
        }

    /** The document uuids this run was asked to restore (null: every document). */
    public val requestedRestoreUuids: Set<String>?
        get() = restoreDocUuids

    /** An automatic run, which may stop when it finds nothing to do; a user's request always runs. */
    public val respectsPolicy: Boolean
        get() = requestOrigin == RestoreTrigger.Automatic

    /**
     * Returns the same instance when it is already Explicit and User-originated; otherwise it
     * returns a copy with both of those fields set.
     */
    public fun normalized(): SyncRunPolicy {
        return if (accountUnavailableTrigger === AccountState.Explicit && requestOrigin === RestoreTrigger.User) {
            this
        } else {
            copy(
                accountUnavailableTrigger = AccountState.Explicit,
                requestOrigin = RestoreTrigger.User
            )
        }
    }

    public fun restrictToDocs(docUuids: Set<String>): SyncRunPolicy {
        // An empty set leaves the policy unchanged rather than restricting it to no documents, and
        // a policy that does not restore is never narrowed.
        if (!runRestore || docUuids.isEmpty()) {
            return this
        }
        val existing = restoreDocUuids
        // A null existing set means every document, so the request becomes the restriction;
        // otherwise the two sets are combined through SetOps.intersect.
        return if (existing == null) {
            copy(restoreDocUuids = docUuids)
        } else {
            copy(
                restoreDocUuids = SetOps.intersect(
                    docUuids,
                    existing
                )
            )
        }
    }

    public companion object Factory {
        /**
         * Both lanes run with a full remote read; every other field keeps its default, so the run
         * stays Automatic and Silent.
         */
        public val FULL: SyncRunPolicy =
            SyncRunPolicy(
                runBackup = true,
                runRestore = true,
                remoteReadMode = CommitMode.Full
            )

        /**
         * A no-op policy with an incremental read.
         */
        public val NONE: SyncRunPolicy =
            SyncRunPolicy(
                runBackup = false,
                runRestore = false,
                remoteReadMode = CommitMode.Incremental
            )

        /**
         * A user-originated restore with a full remote read and automatic resume on the restore
         * lane only.
         */
        public fun defaultPolicy(): SyncRunPolicy {
            return SyncRunPolicy(
                runBackup = false,
                runRestore = true,
                accountUnavailableTrigger = AccountState.Explicit,
                requestOrigin = RestoreTrigger.User,
                remoteReadMode = CommitMode.Full,
                networkResume = ResumeState.ResumeStateFactory.ofAutomatic(ResumeLanes.RESTORE)
            )
        }

        /**
         * No-op, but with the bypass set, which makes SyncGate.shouldRestore return false even
         * when restore is requested.
         */
        public fun automaticIncremental(): SyncRunPolicy {
            return SyncRunPolicy(
                runBackup = false,
                runRestore = false,
                remoteReadMode = CommitMode.Incremental,
                bypassNetworkTypePreference = true
            )
        }

        /**
         * An automatic run whose resume lanes mirror the two flags; a fresh local backup snapshot
         * is required whenever backup is on.
         */
        public fun forBackupRestore(backup: Boolean, restore: Boolean): SyncRunPolicy {
            return SyncRunPolicy(
                runBackup = backup,
                runRestore = restore,
                remoteReadMode = CommitMode.Incremental,
                networkResume = ResumeState.ResumeStateFactory.ofAutomatic(
                    ResumeLanes(backup, restore)
                ),
                requiresFreshLocalBackupSnapshot = backup
            )
        }

        /**
         * A manual bulk restore. Setting localHistoryEnabled turns on backup, the backup resume
         * lane and the fresh snapshot requirement together.
         */
        public fun forRestoreOnly(localHistoryEnabled: Boolean): SyncRunPolicy {
            return SyncRunPolicy(
                runBackup = localHistoryEnabled,
                runRestore = true,
                accountUnavailableTrigger = AccountState.Explicit,
                requestOrigin = RestoreTrigger.User,
                remoteReadMode = CommitMode.Full,
                networkResume = ResumeState.ResumeStateFactory.ofManual(
                    ResumeLanes(localHistoryEnabled, true),
                    bulkRestore = true
                ),
                manualRestore = true,
                requiresFreshLocalBackupSnapshot = localHistoryEnabled
            )
        }

        /**
         * A manual, non-bulk restore limited to the given uuids. requestOrigin keeps its Automatic
         * default, so respectsPolicy is true even though manualRestore is set.
         */
        public fun forDocs(uuids: Set<String>): SyncRunPolicy {
            return SyncRunPolicy(
                runBackup = false,
                runRestore = true,
                restoreDocUuids = uuids,
                remoteReadMode = CommitMode.Incremental,
                networkResume = ResumeState.ResumeStateFactory.ofManual(
                    ResumeLanes.RESTORE,
                    bulkRestore = false
                ),
                manualRestore = true
            )
        }

        /**
         * A user-originated run with an explicit account state. The full argument sets runBackup,
         * the first resume lane and the fresh snapshot requirement, and resume is manual without
         * bulk restore.
         */
        public fun create(full: Boolean, backup: Boolean, restore: Boolean, remoteReadMode: CommitMode): SyncRunPolicy {
            return SyncRunPolicy(
                runBackup = full,
                runRestore = restore,
                accountUnavailableTrigger = AccountState.Explicit,
                requestOrigin = RestoreTrigger.User,
                remoteReadMode = remoteReadMode,
                networkResume = ResumeState.ResumeStateFactory.ofManual(ResumeLanes(full, restore), false),
                requiresFreshLocalBackupSnapshot = full
            )
        }
    }
}
