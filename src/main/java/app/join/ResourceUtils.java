/*
 * Collects static helpers and single-method callbacks. closeResource releases several kinds of
 * resources and rethrows any failure unchanged. Other helpers append to StringBuilders, logging
 * through AdLog where needed. The callbacks forward a Subject to its observer, cast and trigger a
 * storage task, type-check a StatsListener, and log an analytics event when an interstitial result
 * is true.
 */
package app.join;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import androidx.datastore.preferences.protobuf.j_2;

import com.google.firebase.storage.o_2;
import com.google.firebase.storage.s_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import ads.InterstitialAdHolder;
import analytics.EventLogger;
import app.util4.AnalyticsLogger;
import observers.Subject;
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity;
import stats.StatsListener;
import app.join.AdLog;

public final class ResourceUtils implements media.ListenerSet.Event, s_2.a_2, Subject.Notifier,
        InterstitialAdHolder.ShowResultCallback {

    /**
     * Adds the result of j_2.A(value) to the three given ints.
     */
    public static int sumWithEncodedSize(int value, int first, int second, int third) {
        return j_2.A(value) + first + second + third;
    }

    /**
     * The parameter is typed AutoCloseable, so any non-null argument takes the first branch. A
     * null argument fails every check and ends in IllegalArgumentException.
     */
    public static void closeResource(AutoCloseable closeable) {
        try {
            if (closeable instanceof AutoCloseable) {
                closeable.close();
                return;
            }
            if (closeable instanceof ExecutorService) {
                ExecutorService service = (ExecutorService) closeable;
                // The common pool is never shut down.
                if (service != ForkJoinPool.commonPool()) {
                    boolean terminated = service.isTerminated();
                    if (!terminated) {
                        service.shutdown();
                        int interrupted = 0;
                        while (!terminated) {
                            try {
                                // Waits in one-day slices until the service terminates. The first
                                // interrupt switches to shutdownNow, and later interrupts just
                                // keep the wait going.
                                terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                            } catch (InterruptedException e) {
                                if (interrupted == 0) {
                                    service.shutdownNow();
                                    interrupted = 1;
                                }
                            }
                        }
                        if (interrupted != 0) {
                            // Restores the interrupt status after termination so the caller still
                            // sees the interrupt.
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                return;
            }
            if (closeable instanceof TypedArray) {
                ((TypedArray) closeable).recycle();
                return;
            }
            if (closeable instanceof MediaMetadataRetriever) {
                ((MediaMetadataRetriever) closeable).release();
                return;
            }
            if (!(closeable instanceof MediaDrm)) {
                throw new IllegalArgumentException();
            }
            ((MediaDrm) closeable).release();
        } catch (Throwable thrown) {
            // Rethrows any failure, including checked exceptions from close, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * For example, "t=", 42 and "ms" append "t=42ms".
     */
    public static void appendLong(StringBuilder builder, String prefix, long value, String suffix) {
        builder.append(prefix);
        builder.append(value);
        builder.append(suffix);
    }

    /**
     * Logs the builder's whole contents, not only the appended text.
     */
    public static void appendAndLog(StringBuilder builder, String text, String tag) {
        builder.append(text);
        AdLog.error(tag, builder.toString());
    }

    public static void appendStrings(StringBuilder builder, String first, String second, String third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
    }

    @Override
    public void dispatch(Subject.Observer error, Subject document) {
        // Notifies by passing the subject to the observer's onChanged.
        error.onChanged(document);
    }

    @Override
    public void c(Object taskProgress, Object exception) {
        // Both arguments are cast, so wrong types throw ClassCastException, but only the first is
        // used.
        com.google.firebase.storage.d_2 task = (com.google.firebase.storage.d_2) taskProgress;
        o_2.a_2 listener = (o_2.a_2) exception;
        task.a();
    }

    @Override
    public void invoke(Object textView) {
        ((StatsListener) textView).getClass();
    }

    @Override
    public void onResult(boolean b) {
        int tabListSize = MainActivity.tabListSize;
        // Logs "fullad_show_result" only when the result is true; false does nothing.
        if (b) {
            AnalyticsLogger.instance.getClass();
            EventLogger.logEvent("watch_ad", "fullad_show_result");
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, so the throwable leaves unchanged. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
