/*
 * Shows a full-screen subscription offer on top of BaseSubscribeActivity by overriding its layout,
 * setup, purchase and exit hooks. It logs analytics events for showing, buying, restoring and
 * closing. Each exit path through finishWithResult, a free recall result or finishWithCancel
 * starts MainActivity and finishes this screen. The "rb_isfi" extra is passed on to MainActivity
 * as its third argument, and when it is false the exit also logs the vip_pass event. A cancel
 * passes 3 as MainActivity's second argument, where the other exits pass 0.
 */
package pdf.scanner.scannerapp.free.pdfscanner.subscribe

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import analytics.EventLogger
import app.util4.setDefaultThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R
import subscribe.BaseSubscribeActivity
import subscribe.GuideScrollListener

class GuideSubscribeActivity : BaseSubscribeActivity() {

    override fun getLayoutId() = R.layout.activity_guide_subscribe

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The new flags are or-ed into the current visibility, so flags already set are kept. The
        // navigation bar is hidden, and with sticky immersive mode a swipe shows it only for a
        // short time.
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    override fun onDestroy() {
        // This runs on every destroy, including after the finish() calls in the exit methods
        // below, so this close event is logged whether or not the close button was used.
        EventLogger.log("vip_home", "vip_close_click")
        super.onDestroy()
    }

    override fun initViews() {
        EventLogger.log("vip_home", "vip_show")
        // The extra defaults to false when it is absent, so a launch without it logs
        // vip_pass_show.
        if (!intent.getBooleanExtra("rb_isfi", false)) {
            EventLogger.log("vip_pass", "vip_pass_show")
        }
    }

    override fun initData() {
        super.initData()

        val priceView = findViewById<AppCompatTextView>(R.id.rd)
        priceView.text = buildPriceText("3")

        // Buy (the merged app.actions.ActionHandler case 4) and close (app.ui.handlers.ClickHandler
        // case 9); those merged classes also carry ad-SDK internals and stay out of the build.
        findViewById<View>(R.id.rn).setDefaultThrottledClickListener { startPurchase(getFreeTrialPlanId()) }
        findViewById<View>(R.id.rs).setDefaultThrottledClickListener { onBackPressed() }

        // With no trial, the rj label gets the sh string and rg is set to GONE, so it also gives
        // up its space in the layout.
        if (!isFreeTrialAvailable()) {
            findViewById<AppCompatTextView>(R.id.rj).text = getString(R.string.sh)
            findViewById<View>(R.id.rg).visibility = View.GONE
        }

        scrollView = findViewById(R.id.ro)
        topCover = findViewById(R.id.rp)
        // The top cover is as tall as the status bar
        val statusBarHeight = app.language.StatusBarUtil.getStatusBarHeight(this)
        // The cast needs topCover's parent to be a ConstraintLayout; with any other parent it
        // throws ClassCastException.
        val coverParams = topCover.layoutParams as ConstraintLayout.LayoutParams
        coverParams.height = statusBarHeight
        // Assigning the params back requests a new layout; changing the height on the object alone
        // would not resize the view.
        topCover.layoutParams = coverParams
        // The listener gets the same status bar height that was used to size the cover.
        scrollView.setOnScrollChangeListener(
            GuideScrollListener(statusBarHeight, this)
        )
    }

    /**
     * Both views are assigned in initData; reading either before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var scrollView: NestedScrollView
    lateinit var topCover: AppCompatImageView


    override fun finishWithResult() {
        // A success is logged against the recall flow when upgradeClicked is set, otherwise
        // against the main screen.
        if (upgradeClicked) {
            EventLogger.log("viprecall_home", "viprecall_buy_success")
        } else {
            EventLogger.log("vip_home", "vip_buy_success")
        }

        val isFi = intent.getBooleanExtra("rb_isfi", false)
        if (!isFi) {
            EventLogger.log("vip_pass", "vip_home_show")
        }

        MainActivity.start(this, 0, isFi, 0)
        finish()
    }

    override fun onUpgradeClick() {
        super.onUpgradeClick()
        EventLogger.log("viprecall_home", "viprecall_buy_click")
    }

    override fun showRecallDialog() {
        super.showRecallDialog()
        EventLogger.log("viprecall_home", "viprecall_show")
    }

    override fun restorePurchase() {
        EventLogger.log("vip_home", "vip_restore_click")
        super.restorePurchase()
    }

    /**
     * Only a free recall result leaves the screen; when isFreeRecall is false the activity stays
     * open.
     */
    override fun onRecallResult(isFreeRecall: Boolean) {
        if (isFreeRecall) {
            val isFi = intent.getBooleanExtra("rb_isfi", false)
            if (!isFi) {
                EventLogger.log("vip_pass", "vip_home_show")
            }

            MainActivity.start(this, 0, isFi, 0)
            finish()
        }
    }

    override fun finishWithCancel(isRecallRequest: Boolean) {
        val isFi = intent.getBooleanExtra("rb_isfi", false)
        if (!isFi) {
            EventLogger.log("vip_pass", "vip_home_show")
        }
        // finish() only schedules the close, so the recall close event after it is still logged.
        MainActivity.start(this, 3, isFi, 0)
        finish()
        EventLogger.log("viprecall_home", "viprecall_close_click")
    }

    /**
     * A purchase error keeps the screen open and only logs.
     */
    override fun onPurchaseError() {
        val isFi = intent.getBooleanExtra("rb_isfi", false)
        if (!isFi) {
            EventLogger.log("vip_pass", "vip_home_show")
        }
    }

    companion object {
        /** Request code for opening this screen without waiting for a result. */
        const val defaultRequestCode = -1
    }
}
