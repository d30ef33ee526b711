package app.viewmodel

import app.ui.callbacks2.NoArgFunction

object ProviderFactory {
    /** Creates a [DefaultProvider] around the given default value factory. */
    @JvmStatic
    fun <T : Any> create(defaultFactory: NoArgFunction<out T>): DefaultProvider<T> {
        // The factory is stored, not invoked, so no default is built here.
        return DefaultProvider(defaultFactory)
    }
}
