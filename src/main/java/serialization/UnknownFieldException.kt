package serialization

/**
 * An error which can be thrown during serializable class deserialization in case of unknown field.
 */
class UnknownFieldException(index: Int) :
    SerializationException("An unknown field for index $index")
