/*
 * Wraps four deferred actions as Runnable objects, each holding the values passed to its
 * constructor and doing its work only when run() is called: dispatching a task, settling a
 * constraint-tracking worker's future, forwarding an ad event and focusing a text field.
 */
package app.callbacks2

import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.work.ListenableWorker
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.google.common.util.concurrent.ListenableFuture
import com.inmobi.media.n1_2
import com.inmobi.media.tm
import dispatch.DispatchTask
import dispatch.EventDispatcher

class DispatchRunnable(private val dispatcher: EventDispatcher, private val task: DispatchTask) : Runnable {
	override fun run() {
		dispatcher.dispatch(task);
	}
}

class ConstraintFutureRunnable(
	private val worker: ConstraintTrackingWorker,
	private val innerFuture: ListenableFuture<ListenableWorker.Result>
) : Runnable {
	override fun run() {
		// Holding worker.lock makes the constraint check and the choice of outcome one step with
		// respect to other code that synchronizes on the same lock.
		synchronized(worker.lock) {
			if (worker.areConstraintsUnmet) {
				// With unmet constraints the outer future completes with Retry and innerFuture's
				// result is not used.
				worker.future.set(ListenableWorker.Result.Retry());
			} else {
				// Otherwise the outer future takes whatever result innerFuture produces.
				worker.future.setFuture(innerFuture);
			}
		}
	}
}

class AdCallbackRunnable(private val host: n1_2, private val event: tm) : Runnable {
	override fun run() {
		n1_2.a(host, event);
	}
}

class FocusInputRunnable(private val editText: EditText, private val activity: FragmentActivity) : Runnable {
	override fun run() {
		try {
			editText.requestFocus();
			// Only show the keyboard in portrait orientation.
			if (activity.resources.configuration.orientation == 1) {
				val systemService = activity.getSystemService("input_method");
				if (systemService is InputMethodManager) {
					systemService.showSoftInput(editText, 0);
				}
			}
			// Places the cursor after the last character, so "abc" gives setSelection(3); empty
			// text sets no selection.
			if (editText.text != null && editText.text.toString().length > 0) {
				editText.setSelection(editText.text.toString().length);
			}
		} catch (e: Exception) {
			// Failures are printed and not rethrown, so they never escape run().
			e.printStackTrace();
		}
	}
}
