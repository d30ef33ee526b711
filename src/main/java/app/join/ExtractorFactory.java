/*
 * Builds extractors for an ExtractorsFactory, returning a single StreamExtractor made from default
 * parser, timing and payload settings. The same object also serves as a listener event, where kind
 * picks the cast. Two static helpers join strings and log an exception message through AdLog.
 */
package app.join;

import collect.ImmutableList;
import collect.RegularImmutableList;
import extractor.Extractor;
import extractor.ExtractorsFactory;
import media.TimeAdjuster;
import parsers.Parser;
import app.playback.PlayerEventListener;
import stats.StatsListener;
import transport.PayloadReaderFactory;
import transport.StreamExtractor;
import app.join.AdLog;

public final class ExtractorFactory implements ExtractorsFactory, listeners.ListenerSet.Event, media.ListenerSet.Event {

    public final int kind;

    /**
     * Only kind is stored; the other two arguments are ignored.
     */
    public ExtractorFactory(int kind, Object codecSelector, Object context) {
        this.kind = kind;
    }

    /**
     * Null arguments become "null" in the result.
     */
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Appends the message, which may be "null", and logs the builder's whole contents under the
     * tag.
     */
    public static void logError(Throwable e, StringBuilder builder, String tag) {
        builder.append(e.getMessage());
        AdLog.error(tag, builder.toString());
    }

    @Override
    public final Extractor[] createExtractors() {
        // Each call creates a new TimeAdjuster and PayloadReaderFactory, so separate arrays never
        // share them; only the default parser factory is shared.
        Parser.Factory baseUrl = Parser.Factory.DEFAULT;
        TimeAdjuster backoffPolicy = new TimeAdjuster(0L);
        ImmutableList.Cursor closeListener = ImmutableList.EMPTY_CURSOR;
        RegularImmutableList bitmapConfig = RegularImmutableList.EMPTY;
        PayloadReaderFactory processor = new PayloadReaderFactory(0, bitmapConfig);
        return new Extractor[]{new StreamExtractor(1, 1, baseUrl, backoffPolicy, processor)};
    }

    @Override
    public void invoke(Object textView) {
        // Kind 2 expects a PlayerEventListener and every other kind a StatsListener; a mismatch
        // throws ClassCastException.
        switch (kind) {
            case 2:
                ((PlayerEventListener) textView).getClass();
                break;
            default:
                ((StatsListener) textView).getClass();
                break;
        }
    }
}
