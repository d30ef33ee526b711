/*
 * Runs one of several deferred actions chosen by kind. The first applies the visible flag of its
 * LegacyBaseline target to a set of views. It sets the top view's visibility and the bottom view's
 * margin, and when the bottom view is a b_2, its fields E, F and G. It then sets each view in
 * hiddenViews. The other branches pick a camera focus mode, resume a call, or store the current
 * SDK flags in preferences.
 */
package app.ui.callbacks

import ads.ui.PrefsCache
import ads.ui.SdkFlags
import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.log.ErrorLogger
import camera.CameraHelper
import com.google.android.exoplayer2.ui.b_2
import com.inmobi.media.ka_2
import media.InsertFileCall

class MultiActionRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val self = target as LegacyBaseline
                val top: View? = self.topView
                if (top != null) {
                    // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the top view keeps its space
                    // when hidden.
                    val vis = if (self.visible) {
                        0
                    } else {
                        4
                    }
                    top.visibility = vis
                }
                val bottom: View? = self.bottomView
                if (bottom != null) {
                    val res = self.root.resources
                    val h = res.getDimensionPixelSize(2131165724)
                    val vg = bottom.layoutParams as ViewGroup.MarginLayoutParams?
                    if (vg != null) {
                        // When visible, the bottom margin is 0; otherwise it is the dimension read
                        // above. Assigning layoutParams back makes the view request a new layout.
                        if (self.visible) {
                            vg.bottomMargin = 0
                        } else {
                            vg.bottomMargin = h
                        }
                        bottom.layoutParams = vg
                    }
                    if (bottom is b_2) {
                        val av = bottom
                        val bounds = av.a
                        // When visible, a running E is cancelled, G becomes true and F becomes 0.
                        // When not visible, mode 1 gives G false and F 0, mode 3 leaves the view
                        // untouched, and any other mode gives G false and F 1. Only the area a is
                        // invalidated.
                        if (self.visible) {
                            val animator = av.E
                            if (animator.isStarted) {
                                animator.cancel()
                            }
                            av.G = true
                            av.F = 0f
                            av.invalidate(bounds)
                        } else {
                            val mode = self.mode
                            if (mode == 1) {
                                val animator = av.E
                                if (animator.isStarted) {
                                    animator.cancel()
                                }
                                av.G = false
                                av.F = 0f
                                av.invalidate(bounds)
                            } else if (mode != 3) {
                                val animator = av.E
                                if (animator.isStarted) {
                                    animator.cancel()
                                }
                                av.G = false
                                av.F = 1f
                                av.invalidate(bounds)
                            }
                        }
                    }
                }
                val hidden: List<View> = self.hiddenViews
                val size = hidden.size
                var i = 0
                while (i < size) {
                    val v = hidden[i]
                    // A view turns invisible only while visible is true and shouldHide accepts it;
                    // when visible is false, every view in the list is made visible.
                    val vis = if (self.visible && LegacyBaseline.shouldHide(v)) {
                        4
                    } else {
                        0
                    }
                    v.visibility = vis
                    i += 1
                }
            }
            1 -> {
                val self = target as CameraHelper
                val camera = self.camera
                if (camera != null) {
                    try {
                        val mParams = camera.parameters
                        val fModes: Collection<String?>? = mParams.getSupportedFocusModes()
                        if (fModes != null) {
                            // Focus modes are tried in the order continuous-picture, auto,
                            // continuous-video. Only auto sets autoFocus to true; if none is
                            // supported, the mode and autoFocus stay as they were.
                            if (fModes.isNotEmpty()) {
                                if (mParams.getSupportedFocusModes().contains("continuous-picture")) {
                                    mParams.setFocusMode("continuous-picture")
                                    self.autoFocus = false
                                } else if (mParams.getSupportedFocusModes().contains("auto")) {
                                    mParams.setFocusMode("auto")
                                    self.autoFocus = true
                                } else if (mParams.getSupportedFocusModes().contains("continuous-video")) {
                                    mParams.setFocusMode("continuous-video")
                                    self.autoFocus = false
                                }
                            }
                        }
                        // The parameters are written back even when no mode changed, and any
                        // camera exception is logged, not thrown.
                        camera.parameters = mParams
                    } catch (e: Exception) {
                        ErrorLogger.logError("cafripcp", e)
                    }
                }
            }
            2 -> {
                val self = target as InsertFileCall
                self.resume()
            }
            3 -> {
                ka_2.b(target as kotlin.jvm.internal.D_2)
            }
            else -> {
                val self = target as Context
                val prefs = PrefsCache.getInstance(self)
                val version = SdkFlags.current
                // The current SDK flag value is stored under sdk_flags through the cached
                // preferences.
                prefs.putInt("sdk_flags", version)
            }
        }
    }
}
