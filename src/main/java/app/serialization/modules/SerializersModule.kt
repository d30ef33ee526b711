package app.serialization.modules

import collectors.AdSlot
import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import serialization.Serializer

/**
 * Source of contextual and polymorphic serializer bindings, looked up by class.
 */
public abstract class SerializersModule {
    /**
     * Registers every binding of this module with collector.
     */
    public abstract fun contributeTo(collector: AdSlot)

    /**
     * Returns resolved contextual serializer for the given [kClass].
     * If there is no binding for this [kClass], or it is not resolved to anything, then `null` is returned.
     */
    public abstract fun <T : Any> getContextualSerializer(
        kClass: KClass<T>,
        typeArgumentsSerializers: List<KSerializer<*>>
    ): KSerializer<T>?

    /**
     * Returns resolved polymorphic serializer for given [baseClass].
     * If there is no binding for this base class, or it is not resolved to anything, then `null` is returned.
     */
    public abstract fun <T : Any> getPolymorphicSerializer(
        baseClass: KClass<in T>,
        value: T
    ): Serializer<T>?

}
