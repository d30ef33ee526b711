/*
 * Links nodes into a chain by resolving the key when configuration loads, so a rotary scroll event
 * can be tested against this node's predicate and then each linked node's predicate.
 */
package app.scope

import app.viewmodel.ConfigListener
import app.viewmodel.DefaultProvider
import app.viewmodel.KeyedValue
import app.viewmodel.Resolver
import ui.focus.FocusCallbacks
import ui.focus.RotaryScrollEvent

class ScopeNode<T : ScopeItem>(
    val predicate: FocusCallbacks?,
    override val key: DefaultProvider<ScopeNode<T>>
) : ConfigListener, KeyedValue {
    override val value: Any = this
    var child: ScopeNode<T>? = null

    fun anyMatches(event: RotaryScrollEvent): Boolean {
        // The chain is walked only while predicates return false; a null predicate throws.
        return predicate!!.invoke(event) || child?.anyMatches(event) == true
    }

    fun childMatches(event: RotaryScrollEvent): Boolean {
        return child?.childMatches(event) == true
    }

    override fun onConfigLoaded(scope: Resolver) {
        child = scope.resolve(key) as ScopeNode<T>?
    }
}
