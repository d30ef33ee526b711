package app.buffer

import kotlin.math.max

class FloatBuffer2 : GrowableBuffer<FloatArray>() {
    override var size = 0
    /**
     * Must be assigned before snapshot or ensureCapacity, since reading an unset lateinit property
     * throws.
     */
    lateinit var buffer: FloatArray
    override fun snapshot() = buffer.copyOf(size)
    // Grows to the requested capacity, but at least doubles the buffer
    override fun ensureCapacity(c: Int) {
        if (buffer.size < c)
            buffer = buffer.copyOf(max(c, buffer.size * 2))
    }
}

/**
 * Base of the growable primitive-array buffers: the members FloatBuffer2 overrides.
 */
abstract class GrowableBuffer<T> {
    abstract var size: Int
    abstract fun snapshot(): T
    abstract fun ensureCapacity(c: Int)
}
