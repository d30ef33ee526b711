package serialization

/**
 * An error which can be thrown during serializable class deserialization in case of missing field.
 */
class MissingFieldException(
    /**
     * The list of explicitly missing fields.
     */
    @JvmField public val missingFields: ArrayList<String>,
    message: String?,
    cause: MissingFieldException?
) : SerializationException(message, cause)
