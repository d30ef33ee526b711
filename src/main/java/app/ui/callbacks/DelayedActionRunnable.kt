/*
 * Runs one deferred UI action per kind, each on its own target. The actions are refreshing,
 * focusing a field or showing its keyboard, building a popup, hiding a focus view, destroying a
 * web view, and moving a splash screen on.
 */
package app.ui.callbacks

import ads.ui.WebViewHolder
import app.language.DelayedFocusRunnable
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.a.CameraView
import pdf.scanner.scannerapp.free.pdfscanner.guide.SplashActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.search.FileSearchActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.result.ResultActivity
import app.dialog.AskPopupView

class DelayedActionRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val self = target as LegacyBaseline
                self.refresh()
            }
            1 -> {
                val self = target as FileSearchActivity
                val field = self.searchTextET
                try {
                    // Posting defers the focus runnable until the field's message queue next runs;
                    // any exception is printed and dropped.
                    field.post(DelayedFocusRunnable(0, field, self))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            2 -> {
                val v = target as View
                // "input_method" is the input method service name, and flag 0 asks for the
                // keyboard with no extra options.
                val imm = v.context.getSystemService("input_method") as InputMethodManager
                imm.showSoftInput(v, 0)
            }
            3 -> {
                val self = target as ResultActivity
                val layout = self.rlPopContainer
                AskPopupView(self, layout, self)
            }
            4 -> {
                val self = target as CameraView
                val view = self.focusView
                // INVISIBLE hides the focus view but keeps its layout space.
                view.visibility = View.INVISIBLE
            }
            5 -> {
                val self = target as WebViewHolder
                val webView = self.webView
                if (webView != null) {
                    try {
                        // Any Throwable from destroy, not only exceptions, goes to reportError
                        // instead of escaping the runnable.
                        webView.destroy()
                    } catch (e: Throwable) {
                        WebViewHolder.reportError(e)
                    }
                }
            }
            else -> {
                val self = target as SplashActivity
                self.proceed(1)
            }
        }
    }
}
