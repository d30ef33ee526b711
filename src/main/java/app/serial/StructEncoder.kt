/*
 * Declares how a structured value is written one element at a time, addressed by a descriptor and
 * an element index, and finished with endStructure. Some element methods take a RestoreDemand in
 * place of a SerialDescriptor. The one default method decides whether elements with default values
 * are written.
 */
package app.serial

import app.buffer.RestoreDemand
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Encoder
import serialization.Serializer

interface StructEncoder {
    fun encodeBooleanElement(desc: SerialDescriptor, index: Int, element: Boolean)

    fun encodeByteElement(desc: RestoreDemand, index: Int, element: Byte)

    fun encodeCharElement(desc: RestoreDemand, index: Int, element: Char)

    fun encodeDoubleElement(desc: RestoreDemand, index: Int, element: Double)

    /**
     * The parameter order differs from the other methods: the index comes first, then the count,
     * and the descriptor last.
     */
    fun encodeElementCount(index: Int, descCount: Int, desc: SerialDescriptor)

    fun encodeFloatElement(desc: SerialDescriptor, index: Int, element: Float)

    fun encodeInlineElement(desc: RestoreDemand, index: Int): Encoder

    fun encodeLongElement(desc: SerialDescriptor, index: Int, element: Long)

    fun encodeShortElement(desc: RestoreDemand, index: Int, element: Short)

    fun encodeStringElement(desc: SerialDescriptor, index: Int, element: String)

    fun <T> encodeSerializableElement(desc: SerialDescriptor, index: Int, saver: Serializer<in T>, oldValue: T)

    /**
     * T is bounded to non-null types, while the value passed may still be null.
     */
    fun <T : Any> encodeNullableSerializableElement(desc: SerialDescriptor, index: Int, saver: Serializer<in T>, oldValue: T?)

    fun endStructure(desc: SerialDescriptor)

    /**
     * Ignores the descriptor and always returns true, so default values are written unless an
     * implementation overrides this.
     */
    fun shouldEncodeElementDefault(descriptor: SerialDescriptor): Boolean {
        return true
    }
}
