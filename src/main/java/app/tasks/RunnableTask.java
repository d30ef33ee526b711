/*
 * Runs one of three actions chosen by kind against target: invoking a WatermarkLambda, passing it
 * to ib.b, or stamping and finishing a TimedAction. A target of the wrong type for its kind throws
 * ClassCastException.
 */
package app.tasks;

import com.inmobi.media.ib;

import ads.ui.TimedAction;

import pdf.scanner.scannerapp.free.pdfscanner.process.mark.EditWatermarkActivity;

import restore.WatermarkLambda;

// Several small runnables sharing one class; kind selects which body runs.
public final class RunnableTask implements Runnable {
    public final int kind;
    public final Object target;

    public RunnableTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                int index = EditWatermarkActivity.DEFAULT_INDEX;
                ((WatermarkLambda) obj).invoke();
                return;
            case 1:
                ib.b((ib) obj);
                return;
            default:
                TimedAction action = (TimedAction) obj;
                // The time is stored before finish runs, so finish already sees the new lastRun
                // value.
                action.lastRun.set(System.currentTimeMillis());
                action.finish(null);
                return;
        }
    }
}
