package kotlinx.coroutines.internal

import coroutines.types.MainDispatcher

/**
 * Provides a factory for creating main dispatchers.
 */
public interface MainDispatcherFactory {

    /**
     * Creates a new main dispatcher.
     */
    public fun createDispatcher(): MainDispatcher
}
