/*
 * Reads variable-length integers in two steps. state records that the first byte and the length
 * are already held, so a call that fails while reading the remaining bytes can be retried without
 * rereading the first byte.
 */
package app.media.ebml;

import extractor.MediaInput;

public final class EbmlVarintReader {
    public static final long[] lengthMasks = new long[]{128L, 64L, 32L, 16L, 8L, 4L, 2L, 1L};
    public final byte[] scratch = new byte[8];
    public int length;
    public int state;

    public final long readVarint(MediaInput input, boolean fallback, boolean negate, int max) {
        if (this.state == 0) {
            if (!input.readFully(this.scratch, 0, 1, fallback)) {
                return -1L;
            }
            int firstByte = this.scratch[0] & 0xFF;
            this.length = parseLength(firstByte);
            int i = this.length;
            if (i == -1) {
                throw new IllegalStateException("No valid varint length mask found");
            }
            this.state = 1;
        }
        // Returns -2 when the length exceeds max, clearing state so that the next call starts at a
        // new first byte.
        if (this.length > max) {
            this.state = 0;
            return -2L;
        }
        if (1 != this.length) {
            input.readFully(this.scratch, 1, this.length - 1, false);
        }
        this.state = 0;
        return parseVarint(this.scratch, this.length, negate);
    }

    public static long parseVarint(byte[] data, int length, boolean negate) {
        long value = data[0] & 0xFF;
        if (negate) {
            // When negate is true the length marker bit is cleared. For 0x1A 0x45 0xDF 0xA3 with
            // length 4 this gives 0x0A45DFA3; otherwise it gives 0x1A45DFA3.
            value &= ~lengthMasks[length - 1];
        }
        for (int i = 1; i < length; i++) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    public static int parseLength(int firstByte) {
        // The length is one plus the index of the highest set bit. 0x1A matches 16 at index 3,
        // giving 4, and zero gives -1.
        for (int i = 0; i < 8; i++) {
            if ((lengthMasks[i] & firstByte) != 0) {
                return i + 1;
            }
        }
        return -1;
    }
}
