package ui.focus

import app.scope.ScopeNode
import app.viewmodel.ProviderFactory

/** Provides the [ScopeNode] that receives [RotaryScrollEvent]s; none by default. */
val FocusEvents = ProviderFactory.create<ScopeNode<RotaryScrollEvent>?>(defaultFactory = { null })
