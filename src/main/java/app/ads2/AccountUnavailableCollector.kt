/*
 * Collects account-unavailable sync signals, ignoring each signal's content and calling
 * FeatureFlags.handleAccountUnavailable once per signal.
 */
package app.ads2

import app.sync11.Sync3AccountUnavailableSignal
import app.actions.FeatureFlags
import kotlinx.coroutines.flow.FlowCollector

val  AccountUnavailableCollector=FlowCollector<Sync3AccountUnavailableSignal>{
	FeatureFlags.handleAccountUnavailable()
}
