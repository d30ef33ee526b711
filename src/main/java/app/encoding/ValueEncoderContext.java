/*
 * A sink for one unnamed string or boolean value, returning a context so calls can be chained.
 */
package app.encoding;

import java.io.IOException;

public interface ValueEncoderContext {
  ValueEncoderContext add(String value) throws IOException;

  ValueEncoderContext add(boolean value) throws IOException;
}
