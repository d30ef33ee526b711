/*
 * Runs one of six UI actions on a target passed as Any, with the action chosen by type, so one
 * Runnable class can be posted for unrelated screens. Each branch casts the target, so a target
 * that does not match its type throws ClassCastException. Type 0 starts the polygon border
 * animation and type 1 refreshes the filter thumbnails. Type 2 passes the result of
 * CollectionUtils2.elementOrNull on the signature picture list to the PDF preview. Type 3 wires a
 * live player into a b_2 view, type 4 marks a web view as shown, and any other type runs a
 * MultiTaskRunnable with its errors logged instead of thrown.
 */
package app.ui.motion

import android.os.Build
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.blur.a_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.blur.b_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.videoplayer.q_2
import app.callbacks4.MultiTaskRunnable
import app.join.AdLog
import ads.ui.Analytics
import ads.ui.WebViewReachability
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity
import pdf.scanner.scannerapp.free.pdfscanner.view.AnimatedImagePolygonBorderView
import app.data.FileDataRepo
import app.util4.CollectionUtils2

class ActionTaskRunnable(val target: Any, val type: Int) : Runnable {
    override fun run() {

        when (type) {

            0 -> {
                val support = target as AnimatedImagePolygonBorderView
                AnimatedImagePolygonBorderView.startAnimation(support)
            }

            1 -> {
                val support = target as FilterActivity
                support.thumbnailAdapter?.notifyDataSetChanged()
            }

            2 -> {
                val support = target as PDFPreviewActivity
                FileDataRepo.getInstance(support)
                val signPic = CollectionUtils2.elementOrNull(FileDataRepo.listSignPics(support)) as String?
                support.onSignatureSelected(signPic)
            }

            3 -> {
                // Attaches the live player's TextureView as a blurred background layer
                val support = target as b_2
                // m is cleared before any early return, so it is null after every run of this
                // branch.
                support.m = null

                // Nothing happens when the view is detached or k already holds a player, so
                // repeated posts wire up at most one player.
                if (!support.isAttachedToWindow || support.k != null) {
                    return
                }

                // A null factory in e, or a factory that returns null, logs a message and leaves
                // the gap with no live layer.
                val player = support.e?.invoke() as q_2? ?: run {

                    MolocoLogger.info(
                        "BlurredVideoBg",
                        "[blur] no live factory \u2014 gap stays black (API < 31?)",
                    )
                    return
                }

                // k is set before the TextureView check, so later runs stop at the k check above
                // even when this player has no texture.
                support.k = player
                var texture = player.j() as? TextureView

                if (texture == null) {
                    MolocoLogger.info(
                        "BlurredVideoBg",
                        "[blur] live player has no TextureView \u2014 gap stays black",
                    )
                } else {
                    MolocoLogger.info("BlurredVideoBg", "[blur] bringing up live layer (api=${Build.VERSION.SDK_INT})")

                    // The blur is applied only on API 31 and above, with h passed for both
                    // arguments; on older versions the texture is still added, without a blur.
                    if (Build.VERSION.SDK_INT >= 31) {
                        texture.setRenderEffect(
                            RenderEffects.blurEffect(
                                support.h,
                                support.h,
                            ),
                        )
                    }

                    texture.alpha = 1.0f
                    // -1 is MATCH_PARENT for both dimensions, so the texture fills the view.
                    support.addView(texture, FrameLayout.LayoutParams(-1, -1))

                    support.c(texture, support.b, support.c)

                    // When the view already has a size, the texture is measured and laid out to it
                    // at once; with a zero width or height, sizing is left to the normal layout
                    // pass.
                    val w = support.width
                    val h = support.height
                    if (w > 0 && h > 0) {
                        texture.measure(
                            View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY),
                        )
                        texture.layout(0, 0, w, h)
                    }
                }

                // The player gets a and o, and the a_2 task is built, only when a texture was
                // attached; without one, k still holds the player but nothing else is wired.
                if (texture != null) {
                    support.j = texture

                    player.a(support.a)
                    player.d(support.o)

                    support.a()

                    val scope = support.l

                    // l is nullable, and the task built from a_2 with the player and the view is
                    // handed to Qd.g_2.c only when l is present.
                    if (scope != null) {
                        Qd.g_2.c(
                            scope,
                            null,
                            null,
                            a_2(
                                player,
                                support,
                                null,
                            ),
                            3,
                        )
                    }
                }
            }

            4 -> {
                val support = target as WebViewReachability
                Analytics.trackEvent(support.host.session.tracker, "webviewShown", 2, null)
                AdLog.log(null, "WebViewReachability: webview shown")
                // shown is set after the event is tracked; the type 4 branch of TargetTaskRunnable
                // reads it to decide whether to track a close.
                support.shown = true
            }

            else -> {
                val support = target as MultiTaskRunnable
                // Any Throwable, including Errors, is caught and logged with its stack trace, so a
                // failing task never propagates out of run.
                try {
                    support.run()
                } catch (ie: Throwable) {
                    AdLog.logError(null, "Unexpected exception: " + ie.message + "\nexception=" + AdLog.stackTrace(ie))
                }
            }
        }
    }
}
