package app.buffer;

import java.util.List;

import kotlinx.serialization.descriptors.SerialDescriptor;

/** Turns a list of descriptors into an array; null or empty gives the shared empty array. */
public final class SerializerFactory {
    private static final SerialDescriptor[] EMPTY = new SerialDescriptor[0];

    private SerializerFactory() {
    }

    public static SerialDescriptor[] create(List<SerialDescriptor> list) {
        if (list == null || list.isEmpty()) {
            return EMPTY;
        }
        return list.toArray(new SerialDescriptor[0]);
    }
}
