package app.serialization.modules

import collections.EmptyMaps
import collectors.AdSlot
import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import serialization.Serializer

/**
 * Module with no bindings: every lookup returns null and contributeTo registers nothing.
 */
class DefaultSerializersModule : SerializersModule() {
    val first   = EmptyMaps
    val second  = EmptyMaps
    val third   = EmptyMaps
    val fourth  = EmptyMaps

    override fun contributeTo(collector: AdSlot) {
        // All backing maps are empty, so nothing is registered with the collector.
    }

    override fun <T : Any> getPolymorphicSerializer(baseClass: KClass<in T>, value: T): Serializer<T>? {
        // A value that is not an instance of baseClass gets null before any lookup; with no
        // bindings, a matching value also gets null.
        if (!baseClass.isInstance(value)) return null
        // No polymorphic serializers or default providers are registered.
        return null
    }

    override fun <T : Any> getContextualSerializer(kClass: KClass<T>, typeArgumentsSerializers: List<KSerializer<*>>): KSerializer<T>? {
        // No contextual serializers are registered.
        return null
    }
}
