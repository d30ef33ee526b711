package app.actions

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import java.lang.ref.WeakReference
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * Sync messages shown to the user: plain toasts, and the queue of sync toasts (completion,
 * terminal failure, network unavailable) that waits for a focused activity to show them.
 */
object FeatureFlags {

    enum class ToastKind { Completion, TerminalFailure, NetworkUnavailable }

    /** A queued sync toast: [target] is the signal sequence it belongs to; [action] gets the activity. */
    class ToastEntry(
        val kind: ToastKind,
        val target: Long,
        val action: (Any?) -> Any?,
        val supplier: (() -> Any?)? = null
    )

    /** The highest signal sequence a successful run has covered. */
    class PageLimit {
        var pageCount: Long = 0L

        fun isValidPage(sequence: Long): Boolean = sequence <= pageCount
    }

    /** Signal sequences whose request was already answered. */
    class RequestGate {
        private val handled = HashSet<Long>()

        fun isHandled(sequence: Long): Boolean = synchronized(handled) { sequence in handled }

        fun markHandled(sequence: Long) {
            synchronized(handled) { handled.add(sequence) }
        }
    }

    val pageLimit = PageLimit()

    val pendingToasts = ArrayList<ToastEntry>()

    val requestGate = RequestGate()

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** The activity whose content window last got focus. */
    private var host: WeakReference<Activity>? = null

    private fun topActivity(): Activity? = host?.get()?.takeIf { !it.isFinishing && !it.isDestroyed }

    fun enqueueToast(entry: ToastEntry) {
        synchronized(pendingToasts) { pendingToasts.add(entry) }
        mainHandler.post { onContentWindowFocused() }
    }

    /** Shows the queued sync toasts on the activity whose window just got focus. */
    fun onContentWindowFocused(activity: Activity) {
        host = WeakReference(activity)
        show(activity)
    }

    private fun onContentWindowFocused() {
        val activity = topActivity() ?: return
        if (activity.hasWindowFocus()) show(activity)
    }

    fun show(activity: Activity) {
        val entries = synchronized(pendingToasts) {
            pendingToasts.toList().also { pendingToasts.clear() }
        }
        for (entry in entries) {
            entry.supplier?.invoke()
            entry.action.invoke(activity)
        }
    }

    /** Leaving the sync home drops the sync toasts that were waiting for it. */
    fun onBackNavigated() {
        synchronized(pendingToasts) { pendingToasts.clear() }
    }

    /** The signed-in account can no longer be used: tell the user it was signed out. */
    fun handleAccountUnavailable() {
        val activity = topActivity() ?: return
        showMessage(activity, activity.getString(R.string.my_account_logout_title))
    }

    fun showMessage(message: String) {
        val context = topActivity()?.applicationContext ?: return
        showMessage(context, message)
    }

    fun showMessage(context: Context, message: String) {
        mainHandler.post { Toast.makeText(context.applicationContext, message, Toast.LENGTH_SHORT).show() }
    }

    fun showToast(message: String) = showMessage(message)

    fun showError(message: String) = showMessage(message)

    fun showSuccessMessage(message: String) = showMessage(message)

    fun showErrorMessage(message: String) = showMessage(message)
}
