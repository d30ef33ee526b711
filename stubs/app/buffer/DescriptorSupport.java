// Stand-in for kotlinx.serialization's descriptor internals, copied into the app's app.buffer bucket; the app's
// merged lambda classes reach it only from serializers of that library.
package app.buffer;

import kotlinx.serialization.descriptors.SerialDescriptor;

public final class DescriptorSupport {
    private DescriptorSupport() {}

    public static Object build(GeneratedDescriptor descriptor, SerialDescriptor[] typeDescriptors) {
        throw new UnsupportedOperationException("kotlinx.serialization internal");
    }
}
