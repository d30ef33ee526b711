/*
 * Checks a response's content against the session's settings and extras, then posts the result to
 * the session's handler. When the result is invalid and a callback is pending, it first also
 * queues a delayed follow-up task that uses the callback's timeout as its delay.
 */
package ads.ui;

import callbacks.PendingCallback;
import tasks.ResultTask;

public final class ResponseLoader implements Runnable {

    public final LoadSession config;
    public final ChildCollectorFn response;
    public final PendingCallback callback;

    public ResponseLoader(LoadSession pa, ChildCollectorFn videoAd, PendingCallback adMarkupCallback) {
        this.config = pa;
        this.response = videoAd;
        this.callback = adMarkupCallback;
    }

    @Override
    public void run() {
        final LoadSession self = this.config;
        final ChildCollectorFn m = this.response;
        // Validation runs on whichever thread calls run(); only the follow-up tasks go through the
        // handler.
        final MarkupValidator.Result result = MarkupValidator.validate(m.content, self.settings, self.extras);

        // An invalid result schedules the pending callback after its timeout.
        if (!result.isValid()) {
            final PendingCallback deferred = this.callback;
            if (deferred != null) {
                // The callback's data must be a TimeoutSettings, or this cast throws
                // ClassCastException.
                final long delay = ((TimeoutSettings) deferred.data).timeoutMillis;
                self.handler.postDelayed(new FolderTree(self, m, delay, deferred), delay);
            }
        }

        // Deliver the result on the session's handler.
        self.handler.post(new ResultTask(self, m, result, 2));
    }
}
