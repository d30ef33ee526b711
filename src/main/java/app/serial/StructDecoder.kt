/*
 * Declares how a structured value is read one element at a time, addressed by a descriptor and an
 * element index. Typed calls return primitives, strings, inline decoders or nested values.
 * endStructure takes a SerialDescriptor to close the structure. Some element methods take a
 * RestoreDemand or a Buffer in place of a SerialDescriptor, so callers must supply the matching
 * type for each call.
 */
package app.serial

import app.buffer.Buffer
import app.buffer.RestoreDemand
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import serialization.Deserializer

interface StructDecoder {
    fun decodeBooleanElement(desc: SerialDescriptor, index: Int): Boolean

    fun decodeByteElement(desc: RestoreDemand, index: Int): Byte

    fun decodeCharElement(desc: RestoreDemand, index: Int): Char

    fun decodeDoubleElement(desc: RestoreDemand, index: Int): Double

    /**
     * Takes only the descriptor and returns an element index, unlike the element readers, which
     * take the index as a parameter.
     */
    fun decodeElementIndex(desc: SerialDescriptor): Int

    fun decodeFloatElement(desc: SerialDescriptor, index: Int): Float

    fun decodeIntElement(desc: SerialDescriptor, index: Int): Int

    fun decodeInlineElement(desc: RestoreDemand, index: Int): Decoder

    fun decodeLongElement(desc: SerialDescriptor, index: Int): Long

    fun decodeShortElement(desc: RestoreDemand, index: Int): Short

    fun decodeStringElement(desc: Buffer, index: Int): String

    /**
     * The loader reads the nested value, and oldValue passes along an existing value of T, which
     * may be null.
     */
    fun <T> decodeSerializableElement(desc: SerialDescriptor, index: Int, loader: Deserializer<out T>, oldValue: T?): T

    fun <T> decodeNullableSerializableElement(desc: SerialDescriptor, index: Int, loader: Deserializer<out T>, oldValue: T?): T?

    fun endStructure(desc: SerialDescriptor)
}
