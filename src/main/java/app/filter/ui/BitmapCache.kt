/*
 * Wraps an optional LRU bitmap cache keyed by tag. While the cache field is null, reads return
 * null and writes do nothing, and any exception is logged and swallowed.
 */
package app.filter.ui

import android.graphics.Bitmap
import androidx.collection.LruCache
import app.log.ErrorLogger

class BitmapCache {
    /**
     * Stays null until a caller assigns it.
     */
    var cache: LruCache<String, Bitmap>? = null

    fun getBitmap(tag: String): Bitmap? {
        try {
            return cache?.get(tag)
        } catch (e: Exception) {
            ErrorLogger.log("cache", e)
            e.printStackTrace()
        }
        // Reached only when the lookup threw.
        return null
    }

    fun putBitmap(tag: String, bitmap: Bitmap) {
        try {
            if (cache != null) {
                cache!!.put(tag, bitmap)
            }
        } catch (e: Exception) {
            ErrorLogger.log("cache", e)
            e.printStackTrace()
        }
    }

    fun removeBitmap(tag: String) {
        try {
            if (cache != null) {
                cache!!.remove(tag)
            }
        } catch (e: Exception) {
            ErrorLogger.log("cache", e)
            e.printStackTrace()
        }
    }
}
