/*
 * Runnable whose kind selects one task: refreshing the document adapter, calling one of two static
 * helpers with the target, advancing a skip countdown, or refreshing the main activity's current
 * tab.
 */
package ai.document.actions;

import android.view.View;
import com.inmobi.media.C0_2;
import com.inmobi.media.Qm;

import ads.CountdownController;
import ads.SkipCountdown;

import pdf.scanner.scannerapp.free.pdfscanner.MainActivity;

public final class SwitchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public SwitchRunnable(Object target, int kind) {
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
                C0_2.a((C0_2) target);
                return;
            }
            case 2: {
                Qm.c((Qm) target);
                return;
            }
            case 3: {
                // Counts down in 200 ms steps; at zero the skip view is shown and the tick task removed.
                SkipCountdown countdown = (SkipCountdown) target;
                CountdownController.Listener listener = countdown.listener;
                if (listener != null) {
                    // Progress is reported in seconds before the decrement, so 1000 ms remaining
                    // reports 1.0.
                    listener.onProgress(((double) countdown.remainingMillis) / 1000.0d);
                }
                long remaining = countdown.remainingMillis;
                // With 400 ms left, successive runs report 0.4, then 0.2, then 0.0. Only the run
                // that sees zero shows the skip view.
                if (remaining > 0) {
                    countdown.remainingMillis = remaining - 200;
                    return;
                }
                countdown.skipView.setVisibility(View.VISIBLE);
                CountdownController.Listener finishListener = countdown.listener;
                if (finishListener != null) {
                    finishListener.onFinished(true);
                    Runnable ticker = countdown.ticker;
                    countdown.handler.removeTask(ticker);
                    return;
                }
                return;
            }
            // Any kind above 3 refreshes the main activity's current tab.
            default: {
                MainActivity mainActivity = (MainActivity) target;
                mainActivity.refreshCurrentTab();
                return;
            }
        }
    }
}
