/*
 * Ties a list fragment's UI to sync state while its view is at least STARTED. subscribe() starts
 * three sibling coroutines each time the view reaches STARTED and cancels them all when it drops
 * below. One combines the running flag, lane progress, document-dirty events and the googleId text
 * into an (enabled, googleId) pair, and SyncStateCollector reacts to running edges and googleId
 * changes. Another pushes per-item sync state into the adapter, and the third runs SyncTrigger's
 * pending-local-edit collection. The collector's memory lives in Ref holders created per launch,
 * so it starts over after every restart.
 */
package app.melbeno.sync

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.data.FileDataRepo
import app.data.SyncTrigger
import app.sync.SyncManager
import app.sync11.SyncHomeItemState
import app.sync11.SyncUiState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import sync.progress.SyncLaneProgress

/**
 * Sync 상태 구독/처리.
 *
 * repeatOnLifecycle(STARTED) 로 감싸서 onStop 시 전 구독이 해제됨.
 */
class SyncStateSubscriber(
    private val fragment: MelbeNoListFragment,
    private val context: Context
) {

    suspend fun subscribe() {
        // repeatOnLifecycle suspends until the view lifecycle is destroyed, so subscribe() does
        // not return while the view lives and must be called from a coroutine the caller owns.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            SyncStateScope(fragment, context, this).run()
        }
    }

    class SyncStateScope(
        private val fragment: MelbeNoListFragment,
        private val context: Context,
        private val scope: CoroutineScope
    ) {
        fun run() {
            // Each launch is a child of the repeat block's scope, so stopping the view cancels all
            // three together.
            scope.launch { SyncStateLauncher(fragment, context).run() }
            scope.launch { SyncInitCoroutine(context).run() }
            scope.launch { SyncAdapterUpdater(fragment, context).run() }
        }
    }

    class SyncStateLauncher(
        private val fragment: MelbeNoListFragment,
        private val context: Context
    ) {
        suspend fun run() {
            // These holders are new on every STARTED cycle, so the first emission after a restart
            // sees "not running" and "not initialized".
            val wasRunning = Ref.BooleanRef()
            val initialized = Ref.BooleanRef()
            val previousGoogleId = Ref.ObjectRef<String?>()

            val runtime = SyncManager.connectivityChannel

            val runningFlow = runtime.runningFlow
            // distinctUntilChanged on each projection means lane updates that only touch other
            // fields do not re-trigger combine.
            val pairFlow = SyncPairFlow(runtime.backupOptionsFlow).distinctUntilChanged()
            val countFlow = SyncCountFlow(runtime.restoreOptionsFlow).distinctUntilChanged()
            val textFlow = SyncTextFlow(runtime.attach(context)).distinctUntilChanged()
            val combiner = SyncStateCombiner()
            val collector = SyncStateCollector(
                wasRunning,
                initialized,
                previousGoogleId,
                fragment
            )
            // combine emits only after every source has emitted once. Pair, triple and time are
            // discarded by the combiner, yet a change in any of them still produces an emission
            // and so still reaches the reload at the end of emit().
            combine(
                runningFlow,
                pairFlow,
                countFlow,
                SyncTrigger.documentDirtyFlow,
                textFlow
            ) { enabled, pair, triple, time, folderName ->
                combiner(enabled, pair, triple, time, folderName)
            }.collect(collector)
        }
    }

    class SyncStateCombiner {
        suspend operator fun invoke(
            enabled: Boolean,
            pair: Pair<Boolean, Set<String>>,
            triple: Triple<Boolean, Int, Set<String>>,
            time: Long,
            folderName: String
        ): Pair<Boolean, String> = Pair(enabled, folderName)
    }

    class SyncStateCollector(
        private val wasRunning: Ref.BooleanRef,
        private val initialized: Ref.BooleanRef,
        private val previousGoogleId: Ref.ObjectRef<String?>,
        private val fragment: MelbeNoListFragment
    ) : FlowCollector<Pair<Boolean, String>> {
        override suspend fun emit(value: Pair<Boolean, String>) {
            val enabled = value.first
            val googleId = value.second

            // Rising edge only. For example, wasRunning false and enabled true leads to a reload,
            // the syncing animation and a full adapter refresh, while true followed by true does
            // none of these.
            if (enabled && !wasRunning.element) {
                fragment.getActivity()?.let { activity ->
                    fragment.reloadMelbeNo(activity, renewed = false)
                }
                // runCatching swallows any exception thrown by the view calls, so a failure here
                // cannot cancel the collecting coroutine.
                if (fragment.toolbarSyncIng != null) runCatching {
                    fragment.showSyncingAnimation()
                }
                runCatching { fragment.adapter?.notifyDataSetChanged() }
            }

            // Falling edge: stop and hide the spinner, and show the sync button only when the root
            // folder holds at least one folder or document.
            if (!enabled && wasRunning.element) {
                fragment.getActivity()?.let { activity ->
                    fragment.reloadMelbeNo(activity, renewed = false)
                }
                fragment.getActivity()?.let { activity ->
                    if (fragment.toolbarSyncIng != null) runCatching {
                        val root = FileDataRepo.getInstance(activity).rootFolder
                        val folderEmpty = root.folders.isEmpty() &&
                                root.documents.isEmpty()
                        fragment.toolbarSyncIng?.cancelAnimation()
                        fragment.toolbarSyncIng?.visibility = android.view.View.GONE
                        fragment.updateSyncIcon(activity)
                        fragment.toolbarSync?.visibility =
                            if (folderEmpty) android.view.View.GONE else android.view.View.VISIBLE
                    }
                }
                runCatching { fragment.getActivity()?.let { activity -> fragment.refreshAdapterData(activity) } }
            }
            // Updated after both edge checks so that each check compares against the previous
            // emission.
            wasRunning.element = enabled

            // The first emission always passes; after that, only a googleId different from the
            // last one seen updates savedFolderPath and the toolbar.
            if (!initialized.element || googleId != previousGoogleId.element) {
                initialized.element = true
                previousGoogleId.element = googleId
                fragment.savedFolderPath = googleId
                fragment.getActivity()?.let { activity -> fragment.refreshToolbar(activity) }
            }

            // Runs on every emission while an adapter exists, so on a rising edge reloadMelbeNo is
            // called twice.
            if (fragment.adapter != null) {
                fragment.getActivity()?.let { activity -> fragment.reloadMelbeNo(activity, renewed = false) }
            }
        }
    }

    class SyncPairFlow(private val source: Flow<SyncLaneProgress>) : Flow<Pair<Boolean, Set<String>>> {
        override suspend fun collect(collector: FlowCollector<Pair<Boolean, Set<String>>>) {
            // Keeps only the active flag and the active item ids; SyncCountFlow adds docDone to
            // the same fields.
            source.collect { p -> collector.emit(Pair(p.active, p.activeItemUuids)) }
        }
    }

    class SyncCountFlow(private val source: Flow<SyncLaneProgress>) : Flow<Triple<Boolean, Int, Set<String>>> {
        override suspend fun collect(collector: FlowCollector<Triple<Boolean, Int, Set<String>>>) {
            source.collect { p -> collector.emit(Triple(p.active, p.docDone, p.activeItemUuids)) }
        }
    }

    class SyncTextFlow(private val source: Flow<SyncUiState>) : Flow<String> {
        override suspend fun collect(collector: FlowCollector<String>) {
            source.collect { p -> collector.emit(p.googleId) }
        }
    }

    class SyncInitCoroutine(private val context: Context) {
        suspend fun run() {
            // Runs in its own coroutine, so however long it suspends, it does not hold up the two
            // collectors.
            SyncTrigger.collectPendingLocalEditOnLibraryScreen(context)
        }
    }

    class SyncAdapterUpdater(
        private val fragment: MelbeNoListFragment,
        private val context: Context
    ) {
        suspend fun run() {
            SyncManager.connectivityChannel
                .start(context)
                .distinctUntilChanged()
                .collect(SyncAdapterCollector(fragment))
        }
    }

    class SyncAdapterCollector(
        private val fragment: MelbeNoListFragment
    ) : FlowCollector<SyncHomeItemState> {
        override suspend fun emit(value: SyncHomeItemState) {
            fragment.adapter?.let { adapter ->
                if (adapter.getSyncState() != value) {
                    adapter.setSyncState(value)
                    adapter.notifyDataSetChanged()
                }
                fragment.getActivity()?.let { activity ->
                    fragment.reloadMelbeNo(activity, renewed = false)
                }
            }
        }
    }
}
