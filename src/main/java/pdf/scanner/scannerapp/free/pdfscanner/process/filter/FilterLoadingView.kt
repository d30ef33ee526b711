/*
 * Draws a looping spinner from fixed vector paths on a 48-unit grid, scaled evenly to fit and
 * centered. Each frame takes a phase from the uptime clock and sets each path's alpha by its
 * distance around the ring from that phase. It then schedules the next frame while shown, so no
 * separate timer or animator is needed.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.os.Build
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.PathParser
import app.math.MathUtils
import kotlin.math.abs

// 加载图标：8 个 glyph 围成一圈，按时间轮流变亮，900ms 转一周。
class FilterLoadingView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    // 白色填充画笔
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = 0xFFFFFFFF.toInt()
    }
    /**
     * Parsed once per view. Since pos grows with time, the highlight steps through the list in
     * index order.
     */
    private val paths: ArrayList<Path> = iconPaths.mapTo(ArrayList(iconPaths.size)) { PathParser.createPathFromPathData(it) }
    init {
        // API 28 以下使用软件层绘制
        if (android.os.Build.VERSION.SDK_INT < 28) setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = minOf(width, height)
        // The scale maps the 48-unit grid onto the shorter side. For example, a 96×200 view gives
        // scale 2 and a 96-pixel square, with left 0 and top (200-96)/2 = 52.
        val scale = size / 48f
        val left = (width - 48f * scale) / 2f
        val top = (height - 48f * scale) / 2f

        // The phase runs in [0,1) and repeats every 900 ms. pos spreads it across the indices: at
        // 450 ms the phase is 0.5, so pos is 4 with the eight paths.
        val elapsed = (SystemClock.uptimeMillis() % 900L).toFloat() / 900f
        val pos = elapsed * paths.size
        val center = paths.size / 2f
        canvas.save()
        canvas.translate(left, top)
        canvas.scale(scale, scale)
        paths.forEachIndexed { index, path ->
            val dist = abs(index - pos)
            // The distance wraps around the ring, so the last path sits next to the first. For
            // example, index 0 at pos 7.5 has dist 7.5 but circular 0.5.
            val circular = minOf(dist, paths.size - dist)
            val boost = (circular / center).coerceIn(0f, 1f)
            // 离当前高亮位置越远的 glyph 越透明
            paint.alpha = MathUtils.roundToInt(255 - 127 * boost)
            canvas.drawPath(path, paint)
        }
        canvas.restore()
        // Frames are requested only while the view is shown, so the loop stops once the view or an
        // ancestor is hidden. Any later draw starts it again.
        if (isShown) postInvalidateOnAnimation()
    }

    private companion object {
        // 48×48 网格上的 glyph 路径
        val iconPaths = listOf(
            "M23.5,2 C24.8807,2 26,3.11929 26,4.5 V7.5 C26,8.88071 24.8807,10 23.5,10 C22.1193,10 21,8.88071 21,7.5 V4.5 C21,3.11929 22.1193,2 23.5,2 Z",
            "M36.0215,7.94336 C36.9977,6.9673 38.5804,6.9673 39.5566,7.94336 C40.533,8.91967 40.533,10.5032 39.5566,11.4795 L37.4355,13.6006 C36.4593,14.5767 34.8767,14.5766 33.9004,13.6006 C32.9241,12.6243 32.9241,11.0408 33.9004,10.0645 Z",
            "M43.5,21 C44.8807,21 46,22.1193 46,23.5 C46,24.8807 44.8807,26 43.5,26 H40.5 C39.1193,26 38,24.8807 38,23.5 C38,22.1193 39.1193,21 40.5,21 Z",
            "M33.3994,33.8994 C34.3756,32.9233 35.9582,32.9236 36.9346,33.8994 L39.0566,36.0205 C40.033,36.9968 40.033,38.5803 39.0566,39.5566 C38.0803,40.533 36.4968,40.533 35.5205,39.5566 L33.3994,37.4346 C32.4236,36.4582 32.4233,34.8756 33.3994,33.8994 Z",
            "M23.5,38 C24.8807,38 26,39.1193 26,40.5 V43.5 C26,44.8807 24.8807,46 23.5,46 C22.1193,46 21,44.8807 21,43.5 V40.5 C21,39.1193 22.1193,38 23.5,38 Z",
            "M10.5654,33.3994 C11.5417,32.4234 13.1243,32.4234 14.1006,33.3994 C15.0768,34.3757 15.0767,35.9582 14.1006,36.9346 L11.9795,39.0566 C11.0033,40.0326 9.42058,40.0326 8.44434,39.0566 C7.46803,38.0803 7.46803,36.4968 8.44434,35.5205 Z",
            "M7.5,21 C8.88071,21 10,22.1193 10,23.5 C10,24.8807 8.88071,26 7.5,26 H4.5 C3.11929,26 2,24.8807 2,23.5 C2,22.1193 3.11929,21 4.5,21 Z",
            "M7.94336,8.44336 C8.91967,7.46705 10.5032,7.46705 11.4795,8.44336 L13.6006,10.5654 C14.5766,11.5418 14.5768,13.1244 13.6006,14.1006 C12.6244,15.0768 11.0418,15.0766 10.0654,14.1006 L7.94336,11.9795 C6.96705,11.0032 6.96705,9.41967 7.94336,8.44336 Z",
        )
    }
}
