/*
 * Queues a NetworkUnavailable toast, keyed by sequence, for each signal whose sequence
 * pageLimit.isValidPage rejects; accepted sequences produce nothing.
 */
package app.ads2

import app.click.MoreClickActions
import app.sync11.Sync3NetworkUnavailableSignal
import app.actions.FeatureFlags
import kotlinx.coroutines.flow.FlowCollector

val NetworkUnavailableCollector = FlowCollector<Sync3NetworkUnavailableSignal> {
	val pageLimit=FeatureFlags.pageLimit
	if (!pageLimit.isValidPage(it.sequence)) {
		FeatureFlags.enqueueToast(FeatureFlags.ToastEntry(FeatureFlags.ToastKind.NetworkUnavailable, it.sequence, MoreClickActions(it, 1)))
	}
}
