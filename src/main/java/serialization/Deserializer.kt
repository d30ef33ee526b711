package serialization

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder

/**
 * An interface representing the `Deserializer` which can [deserialize]
 * [Decoder] into corresponding [T] value.
 *
 * @param T the type of the value to be deserialized.
 */
interface Deserializer<T> {

    /**
     * Deserialize data from the specified [decoder] into a value of type [T].
     * Returns the deserialized value.
     */
    fun deserialize(decoder: Decoder): T

    /**
     * Descriptor that is used for deserialization by [decoder].
     */
    val descriptor: SerialDescriptor
}
