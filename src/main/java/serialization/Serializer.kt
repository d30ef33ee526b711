package serialization

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Encoder

/**
 * An interface representing the `Serializer` which can
 * [serialize] [T] value into [Encoder].
 *
 * @param T the type of the value to be serialized.
 */
interface Serializer<T> {

    /**
     * Serializes the given [value] to the specified [encoder].
     */
    fun serialize(encoder: Encoder, value: T)

    /**
     * Descriptor that is used for serialization by [encoder].
     */
    val descriptor: SerialDescriptor
}
