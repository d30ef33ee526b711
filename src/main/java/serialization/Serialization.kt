package serialization

import app.buffer.b_2
import kotlinx.serialization.encoding.Encoder

/**
 * Hands [value] to the lookup reached through [encoder]; no serializer is returned,
 * the call always ends in a [NullPointerException].
 */
fun <T : Any> b_2<T>.encodeSerializableValue(encoder: Encoder, value: T): Serializer<T> {
    // Any exception thrown by this lookup propagates before the throw below.
    encoder.o().c(null, value)
    throw NullPointerException()
}
