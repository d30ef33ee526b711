/*
 * Queues a TerminalFailure toast, keyed by sequence, for each signal that pageLimit.isValidPage
 * rejects. Its action casts the argument to BaseStatusBarActivity and shows a string resource
 * through ToastHelper.
 */
package app.ads2

import app.sync11.Sync3TerminalFailureSignal
import app.actions.FeatureFlags
import app.toast.ToastHelper
import kotlinx.coroutines.flow.FlowCollector

val TerminalFailureCollector= FlowCollector<Sync3TerminalFailureSignal>{
	val pageLimit=FeatureFlags.pageLimit
	if (!pageLimit.isValidPage(it.sequence)) {
		val kind = FeatureFlags.ToastKind.TerminalFailure
		val signal = it
		// The app's branch of MultiCaseFunction kind 0: the failure toast on the focused activity.
		val action = { o: Any? ->
			val activity = o as BaseStatusBarActivity
			val message = activity.getString(2131952080)
			ToastHelper.showToast(activity, 3, message)
		}
		FeatureFlags.enqueueToast(FeatureFlags.ToastEntry(kind, signal.sequence, action))
	}
}
