/*
 * Builds the Main dispatcher once, when the top-level dispatcher field is initialized, from the
 * first factory in a list that holds only DefaultMainDispatcherFactory.
 */
package kotlinx.coroutines.internal

import coroutines.types.CoroutineDispatcherType
import coroutines.types.DefaultMainDispatcherFactory
import java.util.ServiceConfigurationError

@JvmField
val dispatcher: CoroutineDispatcherType = loadMainDispatcher()

private fun loadMainDispatcher(): CoroutineDispatcherType {
    // The flag is read, but only the bundled factory is ever loaded
    try {
        // The parsed value is discarded, and a SecurityException from reading the property is
        // swallowed.
        System.getProperty("kotlinx.coroutines.fast.service.loader")?.toBoolean()
    } catch (e: SecurityException) {
    }
    // 获取主调度器工厂实例
    val factories = try {
        listOf<MainDispatcherFactory>(DefaultMainDispatcherFactory()).iterator()
    } catch (e: Throwable) {
        // Any failure while building the factory list is rethrown as ServiceConfigurationError
        // with the original cause attached.
        throw ServiceConfigurationError(e.message, e)
    }.asSequence().toList()
    val factory = factories.firstOrNull()
        ?: throw IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'")
    return factory.createDispatcher()
}
