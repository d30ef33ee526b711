/*
 * Fits the camera preview view inside CameraPanelView by giving it margins, then makes it visible;
 * any other tag passes the three constructor values to Z3_2.a. Two ratios are compared: the view's
 * width over height and viewSize height over width. When the camera ratio is larger, equal top and
 * bottom margins are added. Otherwise, if the panel's width over height is at least the camera
 * ratio, equal left and right margins are added. Layout errors are logged and swallowed.
 */
package app.click

import android.util.Size
import android.view.View
import android.view.ViewGroup
import app.log.ErrorLogger
import com.inmobi.media.Jq
import com.inmobi.media.Z3_2
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView

/**
 * [tag] 为 0 时按预览尺寸修正 [CameraPanelView] 中预览 View 的边距并将其显示；
 * 其他情况交给 [Z3_2] 处理。
 */
class PreviewLayoutTask(
    val act: Any,
    val previewViewSize: Any,
    val mPreviewSize: Any,
    val tag: Int,
) : Runnable {
    override fun run() {
        when (tag) {
            0 -> {
                val panel = act as CameraPanelView
                val viewSize = previewViewSize as Size
                val previewSize = mPreviewSize as Size
                try {
                    val pw = panel.previewView!!.width * 1f
                    val scale = pw / panel.previewView!!.height  // 容器的宽高比

                    val cameraRatio = viewSize.height * 1f / viewSize.width

                    // 预览宽高比大于容器宽高比
                    if (cameraRatio > scale) {
                        // Example: a panel 1080 wide and 1920 high with cameraRatio 1.5 gives h =
                        // 720, topMargin = 600 and a view height of 1920 - 1200 = 720.
                        val h = panel.width * 1f / cameraRatio  // 预览的实际高度
                        val topMargin = (panel.height - h) / 2  // 预览图上下边距
                        val params = (panel.previewView!!.layoutParams) as ViewGroup.MarginLayoutParams
                        // left top right bottom
                        params.setMargins(0, topMargin.toInt(), 0, topMargin.toInt())
                        params.width = panel.width
                        params.height = panel.height - topMargin.toInt() * 2

                        (panel.previewView!!.parent as ViewGroup).updateViewLayout(panel.previewView, params)
                    }
                    // 预览宽高比不大于容器宽高比时，左右留边
                    else if (panel.width * 1f / panel.height >= cameraRatio) {
                        // 预览图宽度
                        val w = previewSize.height * 1f * panel.height / previewSize.width
                        // previewSize height is used as the width source. Example: a 1920x1080
                        // preview in a 1080x1200 panel gives w = 675 and leftMargin = 202.5, which
                        // becomes 202 per side and a width of 676.
                        val leftMargin = (panel.width - w) / 2
                        // Only positive margins are applied, so a preview at least as wide as the
                        // panel leaves the layout unchanged.
                        if (leftMargin > 0) {
                            val params = (panel.previewView!!.layoutParams) as ViewGroup.MarginLayoutParams
                            // left top right bottom
                            params.setMargins(leftMargin.toInt(), 0, leftMargin.toInt(), 0)
                            params.width = panel.width - leftMargin.toInt() * 2
                            // Keeps the view's current height rather than the panel's.
                            params.height = panel.previewView!!.height

                            (panel.previewView!!.parent as ViewGroup).updateViewLayout(panel.previewView, params)
                        }
                    }
                } catch (e: Exception) {
                    ErrorLogger.log("ugvivop", e)
                }
                // Sits outside the try, so the preview is shown even when resizing threw.
                panel.previewView!!.visibility = View.VISIBLE
            }
            else -> {
                Z3_2.a(act as Z3_2, previewViewSize as ViewGroup, mPreviewSize as Jq)
            }
        }
    }
}
