/*
 * Holds fixed default settings for image requests. These are immediate main-thread dispatch, IO
 * for fetching and decoding, no transition, automatic precision, hardware bitmaps allowed and
 * default cache read policies. Every instance carries the same values, and equals and hashCode
 * compare them field by field.
 */
package coil.request

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import size.Precision
import transition.Transition
import util.DEFAULT_BITMAP_CONFIG

/**
 * The default values for optional request settings.
 */
class DefaultRequestOptions(@Suppress("UNUSED_PARAMETER") defaults: Int) {

    /**
     * The Int argument is ignored, so this and the primary constructor build identical options.
     */
    constructor() : this(0)

    /**
     * Dispatchers.Main.immediate runs work without redispatching when already on the main thread.
     */
    val dispatcher = Dispatchers.Main.immediate
    val backgroundDispatcher: CoroutineDispatcher = Dispatchers.IO
    /**
     * Fetcher and decoder contexts chain back to backgroundDispatcher, so all three are
     * Dispatchers.IO.
     */
    val fetcherCoroutineContext: CoroutineDispatcher = backgroundDispatcher
    val decoderCoroutineContext: CoroutineDispatcher = fetcherCoroutineContext
    val transition: Transition.Factory = Transition.Factory.NONE
    val precision = Precision.AUTOMATIC
    val bitmapConfig: Bitmap.Config = DEFAULT_BITMAP_CONFIG
    val allowHardware = true
    val memoryCachePolicy = ReadPolicy.DEFAULT
    val diskCachePolicy = ReadPolicy.DEFAULT
    val networkCachePolicy = ReadPolicy.DEFAULT

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DefaultRequestOptions) return false

        return dispatcher == other.dispatcher &&
            backgroundDispatcher == other.backgroundDispatcher &&
            fetcherCoroutineContext == other.fetcherCoroutineContext &&
            decoderCoroutineContext == other.decoderCoroutineContext &&
            transition == other.transition &&
            precision == other.precision &&
            bitmapConfig == other.bitmapConfig &&
            allowHardware == other.allowHardware &&
            memoryCachePolicy == other.memoryCachePolicy &&
            diskCachePolicy == other.diskCachePolicy &&
            networkCachePolicy == other.networkCachePolicy
    }

    /**
     * Uses the usual 31-multiplier hash over the fields, in the same order equals checks them.
     */
    override fun hashCode(): Int {
        var result = dispatcher.hashCode()
        result = 31 * result + backgroundDispatcher.hashCode()
        result = 31 * result + fetcherCoroutineContext.hashCode()
        result = 31 * result + decoderCoroutineContext.hashCode()
        result = 31 * result + transition.hashCode()
        result = 31 * result + precision.hashCode()
        result = 31 * result + bitmapConfig.hashCode()
        result = 31 * result + allowHardware.hashCode()
        // A fixed `false` flag and four always-empty slots are part of the hash.
        result = (31 * result + false.hashCode()) * 923521
        // 923521 is 31 to the fourth, which steps the hash past the four empty slots before the
        // cache policies are added.
        result += memoryCachePolicy.hashCode()
        result = 31 * result + diskCachePolicy.hashCode()
        result = 31 * result + networkCachePolicy.hashCode()
        return result
    }
}
