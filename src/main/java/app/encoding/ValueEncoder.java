/*
 * Encodes one TValue by writing it into a TContext, reporting I/O failures as IOException.
 */
package app.encoding;

import java.io.IOException;

public interface ValueEncoder<TValue, TContext> {
  void encode(TValue value, TContext context) throws IOException;
}
