/*
 * Writes one cache file at a time and registers it as a span in the cache. openOutputStream
 * computes the span's position and length, evicts the least recently used spans to make room,
 * creates a new file and opens a stream to it. commitFile flushes and closes that stream, then,
 * while holding the cache lock, adds the span, saves the index and wakes any waiters. close
 * commits only when currentSpec is set. The fields currentFile, currentStream and bytesWritten
 * connect the two steps, so open must come before commit.
 */
package app.media.cache;

import util.Assertions;
import util.CacheUtil;

import datasource.DataSpec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.TreeSet;

public final class CacheFileWriter {

    public static final class CacheHolder {
        public Cache owner;
    }

    public static final class WriteException extends CacheException {
        public WriteException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * close() commits only when this is non-null.
     */
    public DataSpec currentSpec;
    /**
     * Limits the length reserved for each file. The reservation is the bytes remaining in the
     * spec, capped at this value.
     */
    public long fragmentSize;
    public File currentFile;
    public OutputStream currentStream;
    /**
     * Reset to zero by each open. commitFile uses it as the span length, and a value of zero makes
     * commitFile delete the file.
     */
    public long bytesWritten;
    /**
     * The value is positive, so openOutputStream always takes the buffered branch.
     */
    public final int bufferSize;
    public final Cache cache;
    public final long maxCacheSize;
    /**
     * Offset into the spec. It is added to the spec position and subtracted from the spec length.
     */
    public long totalSize;
    /**
     * A single buffered stream that is reused for each new file by calling reset.
     */
    public BufferedStream bufferedStream;

    public CacheFileWriter(Cache cache) {
        // Fails with a NullPointerException when cache is null.
        cache.getClass();
        this.cache = cache;
        this.maxCacheSize = 5242880L;
        this.bufferSize = 20480;
    }

    public final void close() {
        // An IOException from the commit is wrapped in WriteException. rethrow then passes every
        // throwable on unchanged.
        try {
            if (this.currentSpec == null) {
                return;
            }
            try {
                commitFile();
                return;
            } catch (IOException iOException) {
                throw new WriteException(iOException);
            }
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    /**
     * Does nothing when no stream is open. Because the fields are cleared before the index is
     * touched, a second call also returns at once.
     */
    public final void commitFile() throws IOException {
        OutputStream outputStream = this.currentStream;
        if (outputStream == null) {
            return;
        }
        try {
            outputStream.flush();
        } catch (Throwable th) {
            CacheUtil.closeQuietly(this.currentStream);
            this.currentStream = null;
            File file = this.currentFile;
            this.currentFile = null;
            file.delete();
            throw th;
        }
        CacheUtil.closeQuietly(this.currentStream);
        this.currentStream = null;
        File file = this.currentFile;
        this.currentFile = null;
        Cache cache = this.cache;
        long length = this.bytesWritten;
        // Holds the cache monitor so that the index lookup, the metadata write, adding the span,
        // saving the index and notifyAll form one step as seen by other users of the cache. If the
        // file no longer exists, nothing is registered.
        synchronized (cache) {
            if (file.exists()) {
                if (length == 0L) {
                    file.delete();
                    return;
                }
                CacheSpan span = CacheSpan.createExisting(file, length, -9223372036854775807L, cache.index);
                span.getClass();
                CachedContent content = cache.index.get(span.key);
                content.getClass();
                Assertions.checkState(content.checkRange(span.position, span.length));
                long contentLength = NativeAd2.getLength(content.length);
                // A content length of -1 means unknown. When it is known, the span must end within
                // it. For example, position 100 with length 50 requires a content length of at
                // least 150.
                if (contentLength != -1L) {
                    Assertions.checkState(span.position + span.length <= contentLength);
                }
                if (cache.metadataStore != null) {
                    String fileName = file.getName();
                    try {
                        cache.metadataStore.store(span.length, span.lastTouchTimestamp, fileName);
                    } catch (IOException iOException) {
                        throw new CacheException(iOException);
                    }
                }
                // The span is added before the index is saved. If the save fails, the span remains
                // added and a CacheException is thrown.
                cache.addSpan(span);
                try {
                    cache.index.save();
                } catch (IOException iOException) {
                    throw new CacheException(iOException);
                }
                // Wakes threads waiting on the cache monitor so that they see the new span.
                cache.notifyAll();
                return;
            }
        }
    }

    public final void openOutputStream(DataSpec dataSpec) throws CacheException, FileNotFoundException {
        long specLength = dataSpec.length;
        long length;
        // An unknown spec length stays -1. Otherwise the reservation is the remaining bytes capped
        // at fragmentSize. For example, a spec length of 10000, totalSize 4000 and fragmentSize
        // 5000 give min(6000, 5000) = 5000.
        if (specLength == -1L) {
            length = -1L;
        } else {
            length = Math.min(specLength - this.totalSize, this.fragmentSize);
        }
        int defaultBufferSize = CacheUtil.DEFAULT_BUFFER_SIZE;
        long position = dataSpec.position + this.totalSize;
        Cache cache = this.cache;
        String key = dataSpec.key;
        File file;
        synchronized (cache) {
            cache.checkInitialized();
            CachedContent content = cache.index.get(key);
            content.getClass();
            Assertions.checkState(content.checkRange(position, length));
            // If the cache directory was removed, it is recreated and the cache is reinitialized
            // before the new file goes into it.
            if (!cache.cacheDir.exists()) {
                Cache.createDirectory(cache.cacheDir);
                cache.initialize();
            }
            LeastRecentlyUsed evictor = (LeastRecentlyUsed) cache.evictor;
            if (length != -1L) {
                // Evict the oldest spans until the new data fits.
                while (evictor.size + length > evictor.capacity) {
                    TreeSet<ConflictGroup> spans = evictor.spans;
                    // The loop stops once no spans are left, even if the new data still exceeds
                    // the capacity. When the length is unknown, nothing is evicted.
                    if (spans.isEmpty()) {
                        break;
                    }
                    ConflictGroup span = spans.first();
                    // Java monitors are reentrant, so taking the cache lock again here does not
                    // block.
                    synchronized (cache) {
                        cache.removeSpan(span);
                    }
                }
            } else {
                evictor.getClass();
            }
            // The file is placed in one of ten subdirectories, named 0 to 9, chosen at random.
            File directory = new File(cache.cacheDir, Integer.toString(cache.random.nextInt(10)));
            if (!directory.exists()) {
                Cache.createDirectory(directory);
            }
            long currentTimeMillis = System.currentTimeMillis();
            // The file name is built from the content id, the start position and the current time.
            file = CacheSpan.createNew(directory, content.id, position, currentTimeMillis);
        }
        this.currentFile = file;
        FileOutputStream fileOutputStream = new FileOutputStream(this.currentFile);
        int size = this.bufferSize;
        if (size > 0) {
            BufferedStream bufferedStream = this.bufferedStream;
            if (bufferedStream == null) {
                this.bufferedStream = new BufferedStream(fileOutputStream, size);
            } else {
                bufferedStream.reset(fileOutputStream);
            }
            this.currentStream = this.bufferedStream;
        } else {
            this.currentStream = fileOutputStream;
        }
        this.bytesWritten = 0L;
    }

    /**
     * Generic erasure lets a checked throwable escape without being declared. The method never
     * returns normally, and its return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
