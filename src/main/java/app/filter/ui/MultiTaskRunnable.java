/*
 * Deferred task with three branches picked by kind. Kind 0 binds a filter preview once its holder
 * is loading and its container is ready. Kind 1 merges one pending timeline change into a
 * RetryHelper and, once no changes remain pending, pushes the merged state through updateTimeline.
 * Other kinds pass ad metadata to p2_2.b. In kind 1 the count, position and value from successive
 * changes build up on the RetryHelper, so the order of arrival matters.
 */
package app.filter.ui;

import app.common.MonotonicClock;
import app.coroutine.CoroutineJob;
import app.format.OwnerCandidate;
import app.format.PlayerState2;
import app.format.RetryHelper;
import app.format.Timeline;
import app.format.TimelineUpdate;
import app.source.PeriodId;
import app.util4.ViewHolderUtils;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.media.p2_2;

import java.util.Arrays;
import java.util.List;

import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterAdapter;

public final class MultiTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public MultiTaskRunnable(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public final void run() {
        int i = this.kind;
        boolean z = true;
        if (i == 0) {
            FilterAdapter.FilterViewHolder filterViewHolder = (FilterAdapter.FilterViewHolder) this.target;
            // Both conditions must hold. loading is cleared at once, so a repeat run for the same
            // holder does nothing.
            if (filterViewHolder.loading && filterViewHolder.container.ready) {
                filterViewHolder.loading = false;
                FilterAdapter filterAdapter = (FilterAdapter) this.argument;
                if (!filterAdapter.activity.isFinishing()) {
                    int adapterPosition = ViewHolderUtils.getSafeAdapterPosition(filterViewHolder);
                    // -1 means the holder has no usable adapter position, and then nothing is
                    // bound.
                    if (adapterPosition != -1) {
                        // Outside view mode 4, any earlier bind job on this holder is cancelled
                        // before the new bind starts.
                        if (filterAdapter.viewMode != 4) {
                            CoroutineJob coroutineJob = filterViewHolder.bindJob;
                            if (coroutineJob != null) {
                                coroutineJob.cancel(null);
                            }
                        }
                        filterAdapter.bindPreviewPair(filterViewHolder, adapterPosition);
                    }
                }
            }
        } else if (i == 1) {
            RetryHelper retryHelper = (RetryHelper) this.target;
            TimelineUpdate.Change change = (TimelineUpdate.Change) this.argument;
            // Each change says how many pending operations it accounts for, and the merge is
            // applied only when the count reaches 0. Example: pendingCount 3 minus change.count 2
            // leaves 1, so nothing is applied yet.
            retryHelper.pendingCount = retryHelper.pendingCount - change.count;
            if (change.hasPosition) {
                // A later change that carries a position overwrites an earlier one, and
                // pendingFlag records that some position arrived.
                retryHelper.pendingPosition = change.position;
                retryHelper.pendingFlag = true;
            }
            if (change.hasValue) {
                retryHelper.pendingValue = change.value;
            }
            if (retryHelper.pendingCount == 0) {
                Timeline timeline = change.state.timeline;
                // Going from a non-empty to an empty timeline resets the pending index to -1 and
                // the pending position to 0.
                if (!retryHelper.previousState.timeline.isEmpty() && timeline.isEmpty()) {
                    retryHelper.pendingIndex = -1;
                    retryHelper.pendingPositionMs = 0;
                }
                if (!timeline.isEmpty()) {
                    List asList = Arrays.asList(((OwnerCandidate) timeline).values);
                    // Requires the timeline to hold exactly as many values as there are items,
                    // because each item then receives the value at its own index.
                    MonotonicClock.checkState(asList.size() == retryHelper.items.size());
                    for (int i2 = 0; i2 < asList.size(); i2++) {
                        ((RetryHelper.Entry) retryHelper.items.get(i2)).timeline = (Timeline) asList.get(i2);
                    }
                }
                // Starts at Long.MIN_VALUE + 1 and keeps that value when no new position is
                // reported.
                long j = -9223372036854775807L;
                if (retryHelper.pendingFlag) {
                    // z stays true only if the period or the start position differs from the
                    // previous state. The same period at the same position clears it.
                    if (change.state.periodId.equals(retryHelper.previousState.periodId) && change.state.startPositionUs == retryHelper.previousState.positionUs) {
                        z = false;
                    }
                    if (z) {
                        // With a non-empty timeline and a period that is not an ad, the start
                        // position is shifted into window time. Otherwise it is used as is.
                        if (!timeline.isEmpty() && !change.state.periodId.isAd()) {
                            PlayerState2 playerState2 = change.state;
                            PeriodId periodId = playerState2.periodId;
                            long j2 = playerState2.startPositionUs;
                            Object obj2 = periodId.uid;
                            Timeline.Period period = retryHelper.window;
                            timeline.getPeriodByUid(obj2, period);
                            // Example: a start of 1,000,000 us in a period placed 500,000 us into
                            // its window (positionInWindowUs) gives 1,500,000.
                            j = j2 + period.positionInWindowUs;
                        } else {
                            j = change.state.startPositionUs;
                        }
                    }
                } else {
                    // With no pending position, no position change is reported.
                    z = false;
                }
                // The flag is cleared on each merge so the next batch of changes starts without a
                // position; pendingCount is already 0 here.
                retryHelper.pendingFlag = false;
                RetryHelper retryHelper2 = retryHelper;
                retryHelper2.updateTimeline(change.state, 1, retryHelper2.pendingValue, false, z, retryHelper2.pendingPosition, j, -1, false);
            }
        } else {
            p2_2.b((p2_2) this.target, (AdMetaInfo) this.argument);
        }
    }
}
