package app.drive.dialog

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.ads2.BaseStatusBarActivity
import app.clicklisteners.StoragePermissionDialog
import app.sync.SyncManager
import android.view.ViewTreeObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Shows the local-storage-full prompt on the bound [BaseStatusBarActivity]
 * while it is resumed and has window focus.
 *
 * Owns:
 *  - windowFocusChangeListener registration on the activity's decorView
 *  - repeatOnLifecycle(RESUMED) collector for SyncUiState.pendingLocalStorageFull
 *  - dialog lifetime (show, dismiss, cleanup)
 *
 * The class self-unregisters in onDestroy.
 */
internal class LocalStorageFullPresenter(
    private val activity: BaseStatusBarActivity,
) : DefaultLifecycleObserver {

    /** What the clean button runs when local storage is not full. */
    interface Callback {
        suspend fun syncWithDelayedNotifyAndNotify()
    }

    private var scope: CoroutineScope? = null
    private var callback: Callback? = null

    constructor(context: BaseStatusBarActivity, scope: CoroutineScope, callback: Callback) : this(context) {
        this.scope = scope
        this.callback = callback
    }

    /**
     * The clean button: with too little free local storage the storage prompt opens; otherwise
     * the callback runs in the given scope.
     */
    fun analyzeAndMaybeShow() {
        if (!SyncManager.hasEnoughStorage(activity)) {
            if (dialog?.isShowing == true) return
            dialog = StoragePermissionDialog.Factory.create(activity)
            dialog?.show()
            return
        }
        val cb = callback ?: return
        (scope ?: activity.lifecycleScope).launch { cb.syncWithDelayedNotifyAndNotify() }
    }

    /**
     * Guards bind so repeat calls never add a second lifecycle observer, focus listener or
     * collector.
     */
    private var bound = false
    private var pendingId: Long? = null
    // Id of the last request the dialog was shown for
    private var id: Long? = null
    private var dialog: StoragePermissionDialog? = null

    /**
     * Kept in one field so the instance removed in onDestroy is the same one added in bind.
     */
    private val focusListener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus -> if (hasFocus) showDialog() }

    fun bind() {
        if (bound) return
        bound = true
        activity.lifecycle.addObserver(this)
        activity.window.decorView.viewTreeObserver
            .addOnWindowFocusChangeListener(focusListener)
        // repeatOnLifecycle(RESUMED) automatically stops collecting during
        // background → no dialogs are shown while the app is not in the
        // foreground.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            activity.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                SyncManager.connectivityChannel.uiState(activity).collect { state ->
                    pendingId = state.pendingLocalStorageFull?.id
                    showDialog()
                }
            }
        }
    }

    fun showDialog() {
        val id = pendingId ?: return
        if (activity.lifecycle.currentState < Lifecycle.State.RESUMED || activity.isFinishing || activity.isDestroyed) return
        if (!activity.window.decorView.hasWindowFocus()) return
        if (dialog?.isShowing == true) return
        // Skips a request already shown, so a dismissed dialog does not reappear for the same id.
        if (this.id == id) return
        // Re-reads the current state; if the request changed or cleared meanwhile, the stale id is
        // dropped.
        if (SyncManager.connectivityChannel.uiState(activity).value.pendingLocalStorageFull?.id != id) {
            pendingId = null
            return
        }
        dialog = StoragePermissionDialog.Factory.create(activity)
        dialog?.show()
        this.id = id
        val pending = (SyncManager.connectivityChannel.storageFullSignal
            ).value
        // Clears the signal only when it still holds this id, so a newer request is kept.
        if (pending != null && pending.id == id) {
            (SyncManager.connectivityChannel.storageFullSignal
                ).value = null
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Removing a listener from a dead ViewTreeObserver throws, so isAlive is checked first.
        activity.window.decorView.viewTreeObserver
            .takeIf { v -> v.isAlive }
            ?.removeOnWindowFocusChangeListener(focusListener)
        dialog?.dismiss()
        dialog = null
        pendingId = null
        activity.lifecycle.removeObserver(this)
    }
}
