/*
 * Runnable whose kind selects one task: refreshing the document adapter, flushing an event
 * batcher, or clearing the main activity's pending flag. The flush takes the batcher's map of
 * per-source batches and submits each non-empty event list to the dispatcher as its own task with
 * the batcher's context. For each source, the source-wide list goes first, then each keyed list.
 */
package ai.document.actions;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ads.EventBatcher;
import ads.EventContext;
import ads.EventDispatcher;
import ads.EventKey;
import ads.EventSource;

import pdf.scanner.scannerapp.free.pdfscanner.MainActivity;

public final class SwitchRunnableAlt implements Runnable {
    public final int kind;
    public final Object target;

    public SwitchRunnableAlt(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ((AiDocumentAdapter) target).notifyDataSetChanged();
                return;
            }
            case 1: {
                EventBatcher batcher = (EventBatcher) target;
                HashMap pendingEvents = null;
                // Swap out the pending events under the lock, then dispatch them outside it.
                synchronized (batcher) {
                    HashMap current = batcher.pending;
                    // Events added after the swap land in the new map and wait for the next run.
                    batcher.pending = new HashMap();
                    pendingEvents = current;
                }
                EventDispatcher dispatcher = batcher.dispatcher;
                EventContext context = batcher.context;
                dispatcher.getClass();
                for (Map.Entry entry : (Set<Map.Entry>) pendingEvents.entrySet()) {
                    EventSource source = (EventSource) entry.getKey();
                    EventBatcher.SourceBatch batch = (EventBatcher.SourceBatch) entry.getValue();
                    // Empty lists are skipped, so a source that has only keyed events yields tasks
                    // only for its keys.
                    if (!batch.events.isEmpty()) {
                        EventDispatcher.submit(new EventDispatcher.Task(context, source, batch.events));
                    }
                    for (Map.Entry keyEntry : (Set<Map.Entry>) batch.keyed.entrySet()) {
                        EventKey key = (EventKey) keyEntry.getKey();
                        EventBatcher.KeyBatch keyBatch = (EventBatcher.KeyBatch) keyEntry.getValue();
                        if (!keyBatch.events.isEmpty()) {
                            EventDispatcher.submit(new EventDispatcher.Task(context, source, key, keyBatch.events));
                        }
                    }
                }
                return;
            }
            default: {
                ((MainActivity) target).isPending = false;
                return;
            }
        }
    }
}
