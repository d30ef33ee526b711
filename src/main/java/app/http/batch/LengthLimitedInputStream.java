package app.http.batch;

import com.google.api.client.util.e_2;

import java.io.FilterInputStream;

/**
 * Reads go through to the wrapped stream unchanged; only close() differs, so later parts stay
 * readable.
 */
public final class LengthLimitedInputStream extends FilterInputStream implements AutoCloseable {
    public LengthLimitedInputStream(e_2 limitedStream) {
        super(limitedStream);
    }

    // Closing a part must not close the shared batch stream
    @Override // java.io.FilterInputStream, java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
    }
}
