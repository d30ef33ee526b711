/*
 * Serves two roles with one target. As an event, it sends the PlayerState's playing flag and state
 * to the media listener it receives. As an ad result, it logs an import ad show on success, or
 * otherwise calls cleanupAndFinish on a CameraActivity target. Each role casts target, so target
 * must fit the role being used.
 */
package app.click;

import ads.InterstitialAdHolder;

import app.callbacks3.ClassModel;
import app.callbacks3.PlayerState;
import app.util4.AnalyticsLogger;

import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity;

public final class PlaybackCallback implements InterstitialAdHolder.ShowResultCallback, events.NativeAdCallback.Event {
    public final Object target;

    public PlaybackCallback(Object target) {
        this.target = target;
    }


    @Override
    public final void invoke(Object event) {
        media.PlayerControl.MediaPlayerListener callback = (media.PlayerControl.MediaPlayerListener) event;
        int defaultFlag = ClassModel.DEFAULT_FLAG;
        PlayerState ctrl = (PlayerState) target;
        callback.onPlayerStateChanged(ctrl.playing, ctrl.state);
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            AnalyticsLogger.INSTANCE.logFullAdShow("import");
        } else {
            int defaultFlag = CameraActivity.DEFAULT_FLAG;
            ((CameraActivity) target).cleanupAndFinish();
        }
    }

}
