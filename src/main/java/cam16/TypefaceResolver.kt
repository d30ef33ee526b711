package cam16

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

/** Loads a font resource; null when it cannot be loaded. */
object TypefaceResolver {
    @JvmStatic
    fun getFont(fontId: Int, context: Context): Typeface? = ResourcesCompat.getFont(context, fontId)

    @JvmStatic
    fun getTypeface(fontId: Int, context: Context): Typeface? = getFont(fontId, context)
}
