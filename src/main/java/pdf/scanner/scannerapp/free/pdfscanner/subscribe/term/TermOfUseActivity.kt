/*
 * Shows the terms of use in a WebView under a coloured status bar, with a back button that closes
 * the screen. initData sets up the views and loads the page. onPause and onResume pass the
 * activity's lifecycle on to the WebView, and onDestroy tears the WebView down before the activity
 * itself is destroyed.
 */
package pdf.scanner.scannerapp.free.pdfscanner.subscribe.term

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import app.ads2.BaseStatusBarActivity
import app.log.ErrorLogger
import pdf.scanner.scannerapp.free.pdfscanner.R
import app.util4.setThrottledClickListener

class TermOfUseActivity : BaseStatusBarActivity() {

    var webView: WebView? = null
    val url = "https://app.example/terms.html"

    override fun getLayoutId(): Int {
        return R.layout.activity_term_of_use
    }

    override fun initViews() {
        // Views are initialized in initData
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initData() {
        setStatusBarColor2(Color.parseColor("#107DFF"), false)
        // Back button
        val btnBack = findViewById<View>(R.id.iv_back)
        btnBack?.setThrottledClickListener(600) {
            finish()
        }

        // WebView
        webView = findViewById(R.id.web)
        // JavaScript is switched on before loadUrl, so scripts on the page run from the first
        // load.
        webView?.settings?.javaScriptEnabled = true

        // Load the terms page
        webView?.loadUrl(url)
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun onDestroy() {
        // The teardown runs inside try, so a failure is logged and super.onDestroy still runs
        // after it; webView is then set to null, so the null-safe calls elsewhere skip it.
        try {
            webView?.removeAllViews()
            webView?.tag = null
            webView?.clearCache(true)
            webView?.clearHistory()
            webView?.destroy()
            webView = null
        } catch (e: Exception) {
            ErrorLogger.logError("toiodaif", e)
        }
        super.onDestroy()
    }
}
