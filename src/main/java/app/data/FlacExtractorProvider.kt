/*
 * One class serves three interfaces. loadConstructor finds, by reflection, the FLAC extractor
 * constructor that takes an int, and does so only when FlacLibrary reports it is available. invoke
 * only casts a listener. fromBundle rebuilds a MediaTimeline.MediaItemBuilder from five bundle
 * keys. The companion adds static helpers for iterating, joining strings and looking up fixed
 * constants.
 */
package app.data

import android.os.Bundle
import app.events.ListenerGroup
import app.extractor.Extractor
import app.extractor.ExtractorRegistry
import app.format.BundleSerializable
import app.format.MediaTimeline
import app.player.PlayerListener
import app.tracks.TrackParams
import java.lang.reflect.Constructor
import java.util.ArrayList
import java.util.Iterator

class FlacExtractorProvider : BundleSerializable.Factory, ListenerGroup.Event, ExtractorRegistry.Loader.ConstructorProvider {
    override fun loadConstructor(): Constructor<*>? {
        // Class.forName throws ClassNotFoundException when the class is absent, and nothing here
        // catches it. isAvailable is static, so it is invoked with a null receiver. Any result
        // other than true returns null.
        return if (Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable").invoke(null) == true) {
            Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(Extractor::class.java)
                .getConstructor(Int::class.javaPrimitiveType)
        } else {
            null
        }
    }

    /**
     * The cast fails with ClassCastException for anything that is not a PlayerListener. Nothing is
     * called on the listener.
     */
    override fun invoke(listener: Any?) {
        (listener as PlayerListener).also { it.javaClass }
    }

    override fun fromBundle(bundle: Bundle): BundleSerializable {
        // Keys are the field indexes written in base 36, so 0 to 4 become "0" to "4". Absent keys
        // fall back to the defaults shown.
        val index = bundle.getInt(0.toString(36), 0)
        val duration = bundle.getLong(1.toString(36), -9223372036854775807L)
        val position = bundle.getLong(2.toString(36), 0L)
        val flag = bundle.getBoolean(3.toString(36))
        val paramsBundle = bundle.getBundle(4.toString(36))
        // When no nested params bundle is present, TrackParams.DEFAULT is used.
        val params = if (paramsBundle != null) TrackParams.FACTORY.fromBundle(paramsBundle) as TrackParams else TrackParams.DEFAULT
        val builder = MediaTimeline.MediaItemBuilder()
        // The builder itself is returned as the BundleSerializable, with its first two arguments
        // null.
        builder.set(null, null, index, duration, position, params, flag)
        return builder
    }

    companion object {
        @JvmStatic
        fun iterate(s: String, list: ArrayList<*>): Iterator<*> {
            // The string argument is not read. The iterator walks whatever copyWithoutNulls
            // returns for the list.
            val iterator = copyWithoutNulls(list).iterator()
            return iterator
        }

        @JvmStatic
        fun concat(prefix: String, suffix: String): String = StringBuilder(prefix).append(suffix).toString()

        @JvmStatic
        fun zipSignature(i: Int): Long = when (i) {
            1 -> 67_324_752L
            2 -> 134_695_760L
            3 -> 33_639_248L
            4 -> 101_010_256L
            5 -> 84_233_040L
            6 -> 134_630_224L
            7 -> 134_695_760L
            8 -> 117_853_008L
            9 -> 101_075_792L
            10 -> 1L
            11 -> 39_169L
            else -> throw NullPointerException()
        }
    }
}
