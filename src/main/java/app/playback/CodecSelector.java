/*
 * Bundles several small callbacks in one class: a codec score, an extractor factory, an instance
 * creator and an event invoker. selectCodecScore prefers codecs whose name starts with
 * "OMX.google". invoke branches on the type field. Type 0 only checks a PlayerEventListener, type
 * 1 reports a player release timeout to a PlayerControl.Listener, and any other type only checks a
 * SyncEngine.
 */
package app.playback;

import app.codec.CodecInfo;
import app.codec.CodecInfoProvider;
import app.engine.PlaybackEngine;
import app.engine.PlayerException;
import app.engine.PlayerTimeoutException;
import app.events.Dispatcher;
import app.ext.ExtensionProvider;
import app.ext.Extension;
import app.ext.one.OneExtension;
import app.media.MediaInfo;
import app.media.PlayerControl;
import app.playback.PlayerEventListener.PositionInfo;
import app.session.SyncEngine;
import app.work.Creator;
import app.work.FileNameUtil;
import app.worker.TaskRunner;

import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.inmobi.media.Z9_2;
import com.inmobi.media.n1_2;

public final class CodecSelector implements Dispatcher.Invoker, TaskRunner.Callback, CodecInfoProvider.Listener, ExtensionProvider, Creator {
    /**
     * 0 selects the PlayerEventListener branch of invoke, 1 the release-timeout error branch, and
     * anything else the SyncEngine branch.
     */
    public final int type;

    public CodecSelector(int type) {
        this.type = type;
    }

    /**
     * Always sets type 0, whatever arguments are given.
     */
    public CodecSelector(PositionInfo positionInfo, int value, long timeMs) {
        this.type = 0;
    }

    /**
     * Always sets type 2, which falls into the default SyncEngine branch of invoke.
     */
    public CodecSelector(SyncEngine.Event event, MediaInfo mediaInfo) {
        this.type = 2;
    }

    /**
     * Sends the tag and the prefix followed by the value's string form to reporter.a.
     */
    public static void reportValue(String prefix, n1_2 value, Z9_2 reporter, String tag) {
        reporter.a(tag, new StringBuilder(prefix).append(value).toString());
    }

    @Override // app.codec.CodecInfoProvider.Listener
    public final int selectCodecScore(Object obj) {
        return ((CodecInfo) obj).name.startsWith("OMX.google") ? 1 : 0;
    }

    @Override // app.events.Dispatcher.Invoker
    public final void invoke(Object obj) {
        switch (this.type) {
            case 0:
                ((PlayerEventListener) obj).getClass();
                return;
            case 1:
                {
                    PlayerControl.Listener listener = (PlayerControl.Listener) obj;
                    int code = PlaybackEngine.code;
                    // Wraps a new timeout exception in a PlayerException with the fixed arguments
                    // shown and passes it to the listener's onPlayerError.
                    PlayerTimeoutException timeout = new PlayerTimeoutException("Player release timed out.");
                    listener.onPlayerError(new PlayerException(2, timeout, 1003));
                    return;
                }
            default:
                ((SyncEngine) obj).getClass();
                return;
        }
    }

    @Override // app.ext.ExtensionProvider
    public final Extension[] createExtractors() {
        return new Extension[]{new OneExtension()};
    }

    @Override // app.work.Creator
    public final Object createInstance(FileNameUtil util) {
        return FirebaseInstallationsRegistrar.a(util);
    }
}
