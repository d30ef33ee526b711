package app.buffer;

/** A generated class descriptor and the serializer it was generated for (null when none). */
public class SerializerHolder {
    public ClassModel classModel;

    public SerializerHolder(ClassModel classModel) {
        this.classModel = classModel;
    }
}
