/*
 * One shared Paint with anti-aliasing and bitmap filtering enabled.
 */
package app.cache

import android.graphics.Paint

object PaintHolder {
    @JvmField
    val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
}
