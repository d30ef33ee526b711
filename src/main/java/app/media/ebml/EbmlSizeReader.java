/*
 * Decodes a variable-length integer from peeked bytes and keeps a running count, in
 * totalBytesRead, of the bytes those integers took.
 */
package app.media.ebml;

import extractor.MediaInput;
import util.MaterializeContinuation;

public final class EbmlSizeReader {
    public final MaterializeContinuation buffer;
    public int totalBytesRead;

    public EbmlSizeReader() {
        this.buffer = new MaterializeContinuation(8);
    }

    // Peeks a variable-length integer and adds the bytes it took to the running total.
    public final long readSize(MediaInput input) {
        input.peekFully(this.buffer.data, 0, 1, false);
        long i = this.buffer.data[0] & 0xFF;
        // A zero first byte has no length marker, so Long.MIN_VALUE is returned and nothing is
        // counted.
        if (i == 0) {
            return Long.MIN_VALUE;
        }
        int mask = 128;
        int numOfBytes = 0;
        // The leading zero bits give the count of extra bytes, and the loop ends because the byte
        // is nonzero. For 0x41 one extra byte follows; clearing marker 64 leaves 1, and a next
        // byte 0x02 yields 258 with 2 bytes counted.
        while ((i & mask) == 0) {
            mask >>= 1;
            numOfBytes++;
        }
        i &= ~mask;
        input.peekFully(this.buffer.data, 1, numOfBytes, false);
        for (int i2 = 0; i2 < numOfBytes; i2++) {
            i = (i << 8) + (this.buffer.data[i2 + 1] & 0xFF);
        }
        this.totalBytesRead = numOfBytes + 1 + this.totalBytesRead;
        return i;
    }
}
