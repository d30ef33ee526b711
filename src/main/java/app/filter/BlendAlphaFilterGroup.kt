/*
 * Pre-processes each bitmap before the usual contrast, brightness and sharpen chain. A two-texture
 * shader filter, kept in blendFilter, receives the input bitmap and a queued task. A mutable copy
 * then goes through FTT.filterBitmap, with a GPU contrast pass as the fallback. The blend filter
 * also fills the CONTRAST slot.
 */
package app.filter

import adjust.BrightnessAdjuster
import adjust.ContrastAdjuster
import adjust.ShaderFilter
import adjust.SharpenAdjuster
import android.content.Context
import android.graphics.Bitmap
import com.dj.lib.ftt.FTT
import filtertype.FilterType2
import filtertype.FilterType
import app.log.ErrorLogger.logError
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

class BlendAlphaFilterGroup(context: Context) : BaseGroupFilter(context) {
    companion object {
        /**
         * render takes renderLock first and the base class lock inside it.
         */
        val renderLock = Any()
    }

    lateinit var blendFilter: ShaderFilter

    override fun getFilterType(): FilterType2 {
        return FilterType2.BLEND_ALPHA
    }

    override fun initFilters() {

        val vertexShader = ("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "attribute vec4 inputTextureCoordinate2;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "}")

        // Mixes the first texture's color toward the second's by the second's alpha times
        // mixturePercent, keeping the first's alpha. For example, red 0.2 and 0.8 with alpha 1 and
        // mixturePercent 0.5 give 0.5.
        val fragmentShader = ("varying highp vec2 textureCoordinate;\n" + " varying highp vec2 textureCoordinate2;\n" + "\n" + " uniform sampler2D inputImageTexture;\n" + " uniform sampler2D inputImageTexture2;\n" + " \n" + " uniform lowp float mixturePercent;\n" + "\n" + " void main()\n" + " {\n" + "   lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" + "   lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n" + "\n" + "   gl_FragColor = vec4(mix(textureColor.rgb, textureColor2.rgb, textureColor2.a * mixturePercent), textureColor.a);\n" + " }")

        val blendFilter = ShaderFilter(vertexShader, fragmentShader)

        blendFilter.apply {
            this.textureId = -1
            val rotation = pd.b_2.NORMAL
            val texCords = pd.c_2.b(rotation, false)
            // The 32 bytes hold eight floats in native byte order. flip() sets the limit to the
            // floats written and moves the position back to zero.
            val byteBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder())
            val textureBuffer: FloatBuffer = byteBuffer.asFloatBuffer()
            textureBuffer.apply {
                put(texCords)
                flip()
            }

            vertexBuffer = byteBuffer
        }

        blendFilter.apply {
            // The value is set before computeDefault() and set again afterwards, then passed to
            // applyValue with valueHolder.
            value = 0.5f
            mixValue = computeDefault()
            value = 0.39999998f
            applyValue(0.39999998f, valueHolder)
        }
        this.blendFilter = blendFilter

        // Because the blend filter takes the CONTRAST slot, setFilterValue(CONTRAST, v) and
        // applyValuesFrom change it.
        adjustableFilters.add(AdjustableFilterModel(FilterType.CONTRAST, blendFilter))
        adjustableFilters.add(AdjustableFilterModel(FilterType.BRIGHTNESS, BrightnessAdjuster()))
        adjustableFilters.add(AdjustableFilterModel(FilterType.SHARPEN, SharpenAdjuster()))
    }

    override fun processBitmap(context: Context, bitmap: Bitmap): Bitmap {
        return try {
            // The blend step is skipped when blendFilter is not yet assigned or the bitmap is
            // recycled. The task is added under the queue's own monitor.
            if (::blendFilter.isInitialized) {
                if (!bitmap.isRecycled) {
                    blendFilter.inputBitmap = bitmap
                    val filterTask = od.d_2(blendFilter, bitmap)
                    blendFilter.queue.apply {
                        synchronized(this) {
                            addLast(filterTask)
                        }
                    }
                }
            }
            // The native filter works on a mutable ARGB_8888 copy, not on the input.
            var source: Bitmap? = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            // when the native filter does not handle the copy, fall back to a GPU contrast pass
            if (!FTT.filterBitmap(context, source, 0)) {
                val renderer = nd.a_2(context)
                val contrastAdjuster = ContrastAdjuster()
                contrastAdjuster.value = 0.490f
                renderer.b(contrastAdjuster)
                // The fallback renders from the input bitmap, replacing the copy.
                source = renderer.a(bitmap)
            }
            // A null result throws here; the catch then logs and returns the input bitmap
            // unchanged.
            source!!
        } catch (t: Throwable) {
            logError("bagf", t)
            bitmap
        }
    }

    override fun render(): Bitmap? {
        synchronized(renderLock) {
            return super.render()
        }
    }
}
