/*
 * Callbacks for when the cache replaces, removes or updates a span.
 */
package app.media.cache;

public interface CacheListener {
    void onSpanReplaced(Cache cache, CacheSpan oldSpan, CacheSpan newSpan);

    void onSpanRemoved(ConflictGroup span);

    void onSpanUpdated(Cache cache, CacheSpan span);
}
