/*
 * A sink that an encoder writes named fields into, with overloads so primitive values can be added
 * without boxing. Each add returns a context, so calls can be chained.
 */
package app.encoding;

import java.io.IOException;

public interface ObjectEncoderContext {
  ObjectEncoderContext add(FieldDescriptor field, Object value) throws IOException;

  ObjectEncoderContext add(FieldDescriptor field, double value) throws IOException;

  ObjectEncoderContext add(FieldDescriptor field, int value) throws IOException;

  ObjectEncoderContext add(FieldDescriptor field, long value) throws IOException;

  ObjectEncoderContext add(FieldDescriptor field, boolean value) throws IOException;
}
