/*
 * Holds the state of an EBML element reader: a stack of open master elements with their id and
 * size, a varint reader, and the current element id and size.
 */
package app.media.ebml;

import extractor.MediaInput;

import java.util.ArrayDeque;

public final class EbmlReader {
    public final byte[] scratch = new byte[8];
    public final ArrayDeque<MasterElement> elementStack = new ArrayDeque<>();
    public final EbmlVarintReader varintReader = new EbmlVarintReader();
    public LegacyAbsenceState.Processor listener;
    public int state;
    public int elementId;
    public long elementSize;

    /**
     * Reads i bytes as a big-endian unsigned value; i must not exceed the eight-byte scratch
     * buffer. Bytes 0x01 0x02 give 258.
     */
    public final long readUnsignedInt(MediaInput input, int i) {
        input.readFully(this.scratch, 0, i, false);
        long total = 0;
        for (int i2 = 0; i2 < i; i2++) {
            total = (total << 8) | (this.scratch[i2] & 0xFF);
        }
        return total;
    }

    public static final class MasterElement {
        public final int id;
        public final long size;

        public MasterElement(int id, long size) {
            this.id = id;
            this.size = size;
        }
    }
}
