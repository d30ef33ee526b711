package pdf.scanner.scannerapp.free.pdfscanner.guide

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.ads2.BaseStatusBarActivity
import app.util4.setDefaultThrottledClickListener
import consent.PolicyLauncher
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * First-run welcome page with the privacy policy link; "start" goes on to the guide.
 */
class WelcomeActivity : BaseStatusBarActivity() {

    override fun getLayoutId(): Int = R.layout.activity_welcome

    override fun initViews() {
        findViewById<AppCompatTextView>(R.id.tv_welcome_policy).setDefaultThrottledClickListener {
            PolicyLauncher.openPolicy(ContextCompat.getColor(this, R.color.welcome_policy_color), this)
        }
        findViewById<View>(R.id.tv_welcome_start).setDefaultThrottledClickListener {
            navigateNext(false)
        }
    }

    override fun initData() {
    }

    /** Leaves the welcome page: to the guide pages, or straight home when [skipGuide]. */
    fun navigateNext(skipGuide: Boolean) {
        if (skipGuide) {
            MainActivity.start(this, 1, false, 2)
        } else {
            startActivity(Intent(this, GuideActivity::class.java))
        }
        finish()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
