/*
 * Finds a document's four corners as fractions of image width and height. The bitmap is loaded,
 * then the edge model and corner search run on Dispatchers.Default. Each pixel coordinate is
 * divided by the image size. DEFAULT_CORNERS is returned when the model yields nothing, when the
 * quad is too small, or when anything other than cancellation fails.
 */
package vision.docedge

import android.content.Context
import android.graphics.PointF
import com.dj.lib.rtt.RTT
import com.lib.detect.edge.MNNDetectEdgeNativeHelper
import edge.EdgeDetector
import kotlin.math.abs
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.ErrorLogger

suspend fun DetectDocEdgeHelper.detectDocEdgeInvoker(
    context: Context,
    imgPath: String,
    rotate: Long,
    id: String,
): List<Float> {
    return try {
        // Loaded before the dispatcher switch, so the blocking Glide call runs on the caller's
        // dispatcher.
        val bitmap = loadBitmap(context, imgPath, rotate)
        withContext(Dispatchers.Default) {
            // 做简单检测
            if (detector == null) {
                detector = EdgeDetector(context)
            }
            val reInfo = MNNDetectEdgeNativeHelper.processImageWithMNN(
                detector!!.modelHandle, bitmap
            ) ?: return@withContext DetectDocEdgeHelper.DEFAULT_CORNERS

            val docPoints = RTT.findRectPoint(reInfo) // 获取到矩形边缘的四个点
            val points = Array(8) { 0.0f }
            // x values are divided by width and y values by height. For example, x 512 in a
            // 1024-wide image becomes 0.5.
            points[0] = docPoints[0] / reInfo.width
            points[1] = docPoints[1] / reInfo.height
            points[2] = docPoints[2] / reInfo.width
            points[3] = docPoints[3] / reInfo.height
            points[4] = docPoints[4] / reInfo.width
            points[5] = docPoints[5] / reInfo.height
            points[6] = docPoints[6] / reInfo.width
            points[7] = docPoints[7] / reInfo.height

            val topLeft = PointF(points[0], points[1])
            val topRight = PointF(points[2], points[3])
            val bottomLeft = PointF(points[4], points[5])
            val bottomRight = PointF(points[6], points[7])
            // 无效检测 算面积
            if (abs(
                    topLeft.x * topRight.y + topRight.x * bottomRight.y + bottomRight.x * bottomLeft.y + bottomLeft.x * topLeft.y -
                        (topLeft.y * topRight.x + topRight.y * bottomRight.x + bottomRight.y * bottomLeft.x + bottomLeft.y * topLeft.x)
                ) * 0.5F < 0.05F
            ) {
                return@withContext DetectDocEdgeHelper.DEFAULT_CORNERS
            }
            // 修正一下边缘点 避免越界
            for (i in points.indices) {
                // Clamping runs after the area test, so the area uses unclamped values.
                if (points[i] < 0.0f) {
                    points[i] = 0.0f
                } else if (points[i] > 1.0f) {
                    points[i] = 1.0f
                }
            }
            // The list keeps the same corner order as DEFAULT_CORNERS.
            points.toMutableList()
        }
    } catch (t: Throwable) {
        // Cancellation is rethrown so a cancelled caller is not answered with default corners.
        if (t is CancellationException) throw t
        // Any other failure is logged and the full-image corners are returned.
        ErrorLogger.log("ddehdde2", t)
        DetectDocEdgeHelper.DEFAULT_CORNERS
    }
}
