package app.ads2

import app.sync11.AccountUnavailableSignal
import app.actions.FeatureFlags
import kotlinx.coroutines.flow.FlowCollector

/**
 * The signal's contents are ignored, and every emission is handled the same way.
 */
val  AccountUnavailableCollector=FlowCollector<AccountUnavailableSignal>{
	FeatureFlags.handleAccountUnavailable()
}
