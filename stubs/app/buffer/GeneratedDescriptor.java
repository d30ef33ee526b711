// Stand-in for kotlinx.serialization's generated-descriptor internals (PluginGeneratedSerialDescriptor), copied into
// the app's app.buffer bucket; the app's merged lambda classes reach it only from serializers of that library.
package app.buffer;

public class GeneratedDescriptor {
    /** Lazy holding the type-parameter descriptors. */
    public Object typeDescriptors;
}
