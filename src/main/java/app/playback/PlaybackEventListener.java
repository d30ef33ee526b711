/*
 * Declares the callbacks a playback listener receives in addition to the four interfaces it
 * extends. The callbacks cover audio and video enable and disable counters, decoder
 * initialization, names and errors, dropped frames, sink underruns and errors, rendered frames,
 * size changes, and player error changes. It also declares looper readiness and release. Because
 * none of the methods has a body, each implementation must provide every one of them.
 */
package app.playback;

import app.banner.AdManagerBanner;
import app.classifier.ClassifierQueue;
import app.classifier.ClassifierSource;
import app.format.RestoreDemand;
import app.format.RetryHelper;
import app.format.TrackSelector;
import app.monitor.LoadMonitor;
import app.prefs.PreferenceStore;
import app.sync.FileDataRepo;
import app.sync.SyncState;

import android.os.Looper;

public interface PlaybackEventListener extends TrackSelector.PlayerListener, ClassifierQueue, LoadMonitor.Listener,
        AdManagerBanner {

    /**
     * Audio and video enable callbacks receive the same pair of argument types.
     */
    void onAudioEnabled(
            RestoreDemand counters, FileDataRepo decoderCounters);

    void onVideoEnabled(
            RestoreDemand counters, FileDataRepo decoderCounters);

    void onMediaPeriodLoaded(PreferenceStore store, ClassifierSource.Entry id);

    void onAudioDisabledCounters(SyncState counters);

    void onLooperReady(RetryHelper formatInfo, Looper looper);

    void onDecoderName(String decoderName);

    /**
     * Reports a count of dropped frames together with an elapsed time in milliseconds.
     */
    void onDroppedFrames(int count, long elapsedMs);

    void onStreamEnded();

    void onVideoDecoderName(String decoderName);

    void onAudioSinkUnderrun(int bufferSize, long elapsedMs);

    void onVideoDisabledCounters(SyncState counters);

    void onAudioSinkError(Exception exception);

    void onAudioProcessed(long audioPositionUs);

    void onAudioDecoderError(Exception exception);

    void onVideoDecoderError(Exception exception);

    void onVideoFrameRendered(long presentationTimeUs, Object surface);

    /**
     * Declared alongside the event callbacks as a method with no arguments that implementations
     * must provide.
     */
    void release();

    void onAudioDecoderInitialized(long ms, long decodedCount, String decoderName);

    void onVideoSizeChanged(int frameRate, long maxBitrate, long additionalSeconds);

    void onVideoDecoderInitialized(long ms, long decodedCount, String decoderName);

    void onPlayerErrorChanged(PlayerErrorInfo error);

    void onAudioCountersUpdated(SyncState counters);

    void onVideoCountersUpdated(SyncState counters);

}
