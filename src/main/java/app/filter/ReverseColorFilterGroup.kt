/*
 * Before render applies the default contrast, brightness and sharpen chain, each new bitmap is
 * inverted by a ReverseColorFilter built from inline shaders on a fresh renderer. Failures
 * propagate to setBitmap, which logs them and keeps the previous bitmap.
 */
package app.filter

import adjust.BrightnessAdjuster
import adjust.ContrastAdjuster
import adjust.SharpenAdjuster
import android.content.Context
import android.graphics.Bitmap
import effect.ReverseColorFilter
import filtertype.FilterType2
import filtertype.FilterType

class ReverseColorFilterGroup(context: Context) : BaseGroupFilter(context) {
    override fun getFilterType(): FilterType2 {
        return FilterType2.REVERSE_COLOR
    }

    override fun initFilters() {
        adjustableFilters.add(AdjustableFilterModel(FilterType.CONTRAST, ContrastAdjuster()))
        adjustableFilters.add(AdjustableFilterModel(FilterType.BRIGHTNESS, BrightnessAdjuster()))
        adjustableFilters.add(AdjustableFilterModel(FilterType.SHARPEN, SharpenAdjuster()))
    }

    override fun processBitmap(context: Context, bitmap: Bitmap): Bitmap {
        val renderer = nd.a_2(context)
        // The vertex shader passes position and texture coordinate through unchanged. The fragment
        // shader outputs one minus each RGB channel and keeps alpha, so (0.2, 0.5, 1.0) becomes
        // (0.8, 0.5, 0.0).
        renderer.b(ReverseColorFilter(
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    " \n" +
                    "varying vec2 textureCoordinate;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = position;\n" +
                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                    "}",
            "varying highp vec2 textureCoordinate;\n" +
                    "\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "    \n" +
                    "    gl_FragColor = vec4((1.0 - textureColor.rgb), textureColor.w);\n" +
                    "}"
        ))
        // Only the inversion is applied here; the adjustable filters run later in render.
        return renderer.a(bitmap)
    }
}
