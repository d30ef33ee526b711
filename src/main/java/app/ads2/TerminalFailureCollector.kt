package app.ads2

import app.sync11.Sync3TerminalFailureSignal
import app.actions.FeatureFlags
import app.actions.MultiCaseFunction
import kotlinx.coroutines.flow.FlowCollector

val TerminalFailureCollector= FlowCollector<Sync3TerminalFailureSignal>{
	val pageLimit=FeatureFlags.pageLimit
	// The toast is enqueued only when pageLimit.isValidPage rejects the sequence. A later
	// successful completion removes it from pendingToasts.
	if (!pageLimit.isValidPage(it.sequence)) {
		val kind = FeatureFlags.ToastKind.TerminalFailure
		val signal = it
		val action= MultiCaseFunction(0)
		FeatureFlags.enqueueToast(FeatureFlags.ToastEntry(kind, signal.sequence, action))
	}
}
