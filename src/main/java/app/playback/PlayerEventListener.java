/*
 * Defines the player event callbacks and two value types used with them. Every callback has an
 * empty default body, so implementations override only the events they need, and dispatchers
 * elsewhere can call any of them safely. PositionInfo bundles times, formats, indexes and ids for
 * a window and a period, and compares and hashes over all ten fields. Events pairs an EventSet
 * with a PositionInfo for each event in the set, and its constructor fails fast when any such
 * event has no PositionInfo.
 */
package app.playback;

import app.callbacks.SharePdfHelper;
import app.classifier.ClassifierSource;
import app.classifier.ClassifierTask;
import app.events.EventSet;
import app.format.MediaFormat;
import app.format.PlaybackError;
import app.format.RetryHelper;
import app.sync.SyncState;
import logging.Log2;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.Objects;

/**
 * Listener for player events; every callback does nothing by default.
 */
public interface PlayerEventListener {

    /**
     * Receives only the reason value; the timed variant below carries the position and time as
     * well.
     */
    default void onPositionDiscontinuity(int position) {}

    default void onPositionDiscontinuityAt(
            PositionInfo eventTime, int value, long timeMs) {}

    default void onPlayerError(PlaybackError playbackError) {}


    default void onLoadStarted(
            PositionInfo periodPositionInfo, ClassifierTask task) {}

    default void onLoadCompleted(ClassifierTask task) {}

    default void onTimelineChanged(RetryHelper timeline, Events eventTime) {}

    default void onTrackSelection(SharePdfHelper trackSelectionViewEventTime) {}


    /**
     * Left empty on purpose so implementers can ignore counter updates.
     */
    default void onCountersUpdated(SyncState events) {

    }

    /**
     * Value object compared and hashed over all of its fields.
     */
    final class PositionInfo {

        public final long timeMs;

        public final MediaFormat format;

        /**
         * Index and id of the window this position refers to.
         */
        public final int windowIndex;

        public final ClassifierSource.Entry windowId;

        /**
         * Time and format for the period, kept separately from the window-level ones above.
         */
        public final long periodTimeMs;

        public final MediaFormat periodFormat;

        public final int periodIndex;

        public final ClassifierSource.Entry periodId;

        /**
         * Content and ad positions both take part in equality, so two snapshots differing only in
         * ad position are not equal.
         */
        public final long contentPositionMs;

        public final long adPositionMs;

        /**
         * Creates an instance.
         */
        public PositionInfo(
                long timeMs,
                MediaFormat format,
                int windowIndex,
                ClassifierSource.Entry windowId,
                long periodTimeMs,
                MediaFormat periodFormat,
                int periodIndex,
                ClassifierSource.Entry periodId,
                long contentPositionMs,
                long adPositionMs) {
            this.timeMs = timeMs;
            this.format = format;
            this.windowIndex = windowIndex;
            this.windowId = windowId;
            this.periodTimeMs = periodTimeMs;
            this.periodFormat = periodFormat;
            this.periodIndex = periodIndex;
            this.periodId = periodId;
            this.contentPositionMs = contentPositionMs;
            this.adPositionMs = adPositionMs;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            // Requires the exact class, so no instance of another type is ever equal to a
            // PositionInfo.
            if (other == null || PositionInfo.class != other.getClass()) {
                return false;
            }
            PositionInfo that = (PositionInfo) other;
            // Primitive fields are compared first, and the four object fields are then compared
            // through Log2.equal.
            return timeMs == that.timeMs
                    && windowIndex == that.windowIndex
                    && periodTimeMs == that.periodTimeMs
                    && periodIndex == that.periodIndex
                    && contentPositionMs == that.contentPositionMs
                    && adPositionMs == that.adPositionMs
                    && Log2.equal(format, that.format)
                    && Log2.equal(windowId, that.windowId)
                    && Log2.equal(periodFormat, that.periodFormat)
                    && Log2.equal(periodId, that.periodId);
        }

        @Override
        public int hashCode() {
            // Hashes the same ten fields that equals compares, so equal instances give equal
            // hashes; the primitives are boxed on each call.
            return Objects.hash(
                    timeMs,
                    format,
                    windowIndex,
                    windowId,
                    periodTimeMs,
                    periodFormat,
                    periodIndex,
                    periodId,
                    contentPositionMs,
                    adPositionMs);
        }
    }

    /**
     * A set of events, each with its {@link PositionInfo}.
     */
    final class Events {

        public final EventSet eventSet;
        public final SparseArray<PositionInfo> eventTimes;

        /**
         * Creates a new set of events.
         *
         * @param flags      The {@link EventSet}.
         * @param eventTimes Maps each event of {@code flags} to its {@link PositionInfo}; an event without an
         *                   entry throws a {@link NullPointerException}.
         */
        public Events(EventSet flags, SparseArray<PositionInfo> eventTimes) {
            this.eventSet = flags;
            // Only events present in the flag set are copied, so extra entries in the given map
            // are dropped.
            SparseBooleanArray flagArray = flags.flags;
            // Presized to the number of flags, since exactly one entry is added per flag.
            SparseArray<PositionInfo> activeTimes = new SparseArray<>(flagArray.size());
            for (int i = 0; i < flagArray.size(); i++) {
                int event = flags.flagAt(i);
                // An event in the set with no time entry throws NullPointerException here, so
                // construction fails rather than storing a null.
                activeTimes.append(event, Objects.requireNonNull(eventTimes.get(event)));
            }
            this.eventTimes = activeTimes;
        }

        /**
         * Returns whether the given event has occurred.
         */
        public boolean contains(int event) {
            // The flag lookup answers false for an event that was never added.
            return eventSet.flags.get(event);
        }

    }

}
