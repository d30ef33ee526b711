/*
 * Implements several callback interfaces in one class, and the int kind chosen at construction
 * decides which cast invoke performs. getScore ranks decoder entries by name prefix, create
 * delegates to TransportRegistrar.a, and onBidTokenResult forwards both arguments to
 * MolocoSamplesKt.f. The static helpers build strings and fill maps and use no instance state.
 */
package app.ads.callback;

import com.google.firebase.datatransport.TransportRegistrar;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;
import com.moloco.sdk.publisher.MolocoSamplesKt;

import java.util.HashMap;

import components.ComponentContainer;
import components.ComponentFactory;
import format.Format;
import media.Util;
import mediacodec.ItemQuery;
import mediacodec.QueryUtils;
import app.playback.PlayerEventListener;
import stats.StatsListener;
import values.TextValue;

public final class CallbackAdapter implements listeners.ListenerSet.Event, media.ListenerSet.Event,
        QueryUtils.ScoreProvider, MolocoBidTokenListener, ComponentFactory {

    /**
     * Kind 1 makes invoke cast to PlayerEventListener and any other value casts to StatsListener;
     * the two-argument constructor sets 1, the EventTime one sets 2, and both ignore their
     * arguments.
     */
    public final int kind;

    public CallbackAdapter(int kind) {
        this.kind = kind;
    }

    public CallbackAdapter(PlayerEventListener.PositionInfo serviceManagerFactory, Format format) {
        this.kind = 1;
    }

    public CallbackAdapter(StatsListener.EventTime state) {
        this.kind = 2;
    }

    /**
     * Returns the whole builder contents, not just the new part: a builder holding "w=" with 1.5f
     * and 'x' gives "w=1.5x".
     */
    public static String appendAndBuild(StringBuilder builder, float value, char suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * Wraps the value in a TextValue and replaces any entry already stored under the key.
     */
    public static void putValue(String value, String key, HashMap map) {
        map.put(key, new TextValue(value));
    }

    @Override
    public int getScore(Object mc) {
        ItemQuery itemQuery = (ItemQuery) mc;
        String name = itemQuery.name;

        // Names under "OMX.google" or "c2.android" score 1, and everything else scores 0. The
        // exception is "OMX.MTK.AUDIO.DECODER.RAW" below SDK 26, which scores -1; for example it
        // gets -1 on SDK 25 and 0 on SDK 26.
        if (!name.startsWith("OMX.google")) {
            if (!name.startsWith("c2.android")) {
                return Util.SDK_INT >= 26 || !name.equals("OMX.MTK.AUDIO.DECODER.RAW") ? 0 : -1;
            }
        }

        return 1;
    }

    @Override
    public Object create(ComponentContainer measurable) {
        return TransportRegistrar.a(measurable);
    }

    @Override
    public void invoke(Object textVal) {
        // The getClass calls only check the type, so an argument that doesn't match kind throws
        // ClassCastException.
        switch (kind) {
            case 1:
                ((PlayerEventListener) textVal).getClass();
                break;
            default:
                ((StatsListener) textVal).getClass();
                break;
        }
    }

    @Override
    public void onBidTokenResult(String bidToken, MolocoAdError.ErrorType errorType) {
        MolocoSamplesKt.f(bidToken, errorType);
    }
}
