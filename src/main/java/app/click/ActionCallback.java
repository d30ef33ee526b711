/*
 * Serves several listener interfaces from one object: kind chooses what invoke does, and target
 * holds the object acted on. The constructors fix kind at 1 for playback counters and 4 for an
 * action listener, or take it as given. onDismiss triggers target as an action listener. onResult
 * logs an import ad show on success and otherwise calls cleanupAndFinish on a CameraActivity
 * target. invoke forwards either counters or a playback state to the listener it receives.
 */
package app.click;

import ads.InterstitialAdHolder;
import ads.ui.ActionSource;
import ads.ui.AdCallbacks;
import ads.ui.AdInterfaces;

import app.callbacks3.ClassModel;
import app.callbacks3.PlayerState;
import app.playback.PlayerEventListener;
import app.util4.AnalyticsLogger;

import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity;

import stats.PlaybackCounters;

public final class ActionCallback implements InterstitialAdHolder.ShowResultCallback, common.NativeAdCallback.Event, events.NativeAdCallback.Event, AdCallbacks.DismissListener {

    public final int kind;
    public final Object target;

    public ActionCallback(PlayerEventListener.PositionInfo listener, PlaybackCounters holder) {
        this.kind = 1;
        this.target = holder;
    }

    public ActionCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public ActionCallback(AdInterfaces.ActionListener listener, ActionSource handler) {
        this.kind = 4;
        this.target = listener;
    }

    @Override
    public final void onDismiss() {
        ((AdInterfaces.ActionListener) target).onTriggered();
    }

    @Override
    public final void onResult(boolean success) {
        if (success) {
            AnalyticsLogger.INSTANCE.logFullAdShow("import");
        } else {
            int defaultFlag = CameraActivity.DEFAULT_FLAG;
            ((CameraActivity) target).cleanupAndFinish();
        }
    }

    @Override
    public final void invoke(Object obj) {
        // Kind 1 pushes the counters held in target. Every other kind reads target as a
        // PlayerState and sends its state field.
        switch (kind) {
            case 1:
                ((PlayerEventListener) obj).onCountersUpdated((PlaybackCounters) target);
                return;
            default: {
                media.PlayerControl.MediaPlayerListener callback = (media.PlayerControl.MediaPlayerListener) obj;
                int defaultFlag = ClassModel.DEFAULT_FLAG;
                callback.onPlaybackStateChanged(((PlayerState) target).state);
                return;
            }
        }
    }
}
