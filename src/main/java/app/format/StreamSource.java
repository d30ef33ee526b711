/*
 * Describes a named source with flags that reports sample flags for a given Format. The static
 * helper combines flag values.
 */
package app.format;

public interface StreamSource {
  String getName();
  int getFlags();
  static int combineFlags(int i,int i0,int i1) {
    // ORs the three values and always sets bit 0x80. Example: 1, 2 and 4 give 0x87.
    return i | i0 | i1 | 0x80;
  }
  int getSampleFlags(Format t) throws PlaybackException;
}
