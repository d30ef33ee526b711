/*
 * Supplies the constructor for an extractor class that is loaded by name at run time. It also maps
 * an extractor to the simple class name of its delegate, and acts as a PlayerEventListener event.
 * Static helpers do integer scaling, join strings, and set a new ComponentState on an output.
 */
package app.join;

import java.lang.reflect.Constructor;

import extractor.Extractor;
import extractor.ExtractorOutput;
import extractors.DefaultExtractorsFactory;
import extractors.MediaExtractor;
import functions.Function;
import listeners.ListenerSet;
import app.playback.PlayerEventListener;
import state.ComponentState;

public final class ExtractorLoader implements ListenerSet.Event,
        DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier, Function {

    /**
     * Multiplies before dividing and truncates: 5 with 3/2 and offset 1 gives 15/2 = 7, plus 1 =
     * 8. A large product can overflow int.
     */
    public static int scaleAndOffset(int value, int numerator, int denominator, int offset) {
        return value * numerator / denominator + offset;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /**
     * A new ComponentState is built from the config on every call.
     */
    public static void applyState(ComponentState.Config config, ExtractorOutput output) {
        output.setState(new ComponentState(config));
    }

    @Override
    public final Constructor getConstructor() throws ClassNotFoundException, NoSuchMethodException {
        // Throws ClassNotFoundException if the class is absent, ClassCastException if it isn't a
        // MediaExtractor, and NoSuchMethodException without a public no-arg constructor.
        return Class.forName("com.google.android.exoplayer2.decoder.midi.MidiExtractor").asSubclass(MediaExtractor.class).getConstructor();
    }

    @Override
    public Object apply(Object mp) {
        // The extractor must be an Extractor with a non-null delegate, or this throws.
        return ((Extractor) mp).getDelegate().getClass().getSimpleName();
    }

    @Override
    public void invoke(Object textView) {
        ((PlayerEventListener) textView).getClass();
    }
}
