package app.buffer;

import kotlinx.serialization.KSerializer;

/** A generated serializer of a class (kotlinx.serialization's GeneratedSerializer): its child and type-parameter serializers. */
public interface ClassModel {
    KSerializer<?>[] childSerializers();

    KSerializer<?>[] typeParametersSerializers();
}
