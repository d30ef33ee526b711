package serialization

/**
 * Base exception for the serialization errors.
 */
open class SerializationException : IllegalArgumentException {
    /**
     * Creates a [SerializationException] with an optional [message].
     */
    constructor(message: String?) : super(message)

    /**
     * Creates a [SerializationException] with an optional [message]
     * and detailed description of [cause] exception.
     */
    constructor(message: String?, cause: Throwable?) : super(message, cause)
}
