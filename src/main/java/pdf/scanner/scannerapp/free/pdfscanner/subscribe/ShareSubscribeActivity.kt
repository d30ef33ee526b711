/*
 * Shows the same subscription layout as the guide screen and tags every analytics event with a
 * source string. That string comes from the "es_srt" extra, or failing that from the "ei_rc"
 * request code. When isYearlyDiscountEligible() is true, the purchased plan becomes
 * "yearlydiscount" and the trial labels are hidden. A cancel returns RESULT_CANCELED to the caller
 * instead of starting another screen. ShareSubscribeLauncher either starts the screen for a
 * result, with the request code stored as an extra, or builds an intent for the caller to start.
 */
package pdf.scanner.scannerapp.free.pdfscanner.subscribe

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import app.ads2.BaseStatusBarActivity
import analytics.EventLogger
import app.util4.AnalyticsLogger
import app.util4.setDefaultThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R
import subscribe.BaseSubscribeActivity
import subscribe.ShareScrollListener

class ShareSubscribeActivity : BaseSubscribeActivity() {

    /**
     * Because the layout is shared, the rd, rn, rs, rj, rg, ro and rp ids used below are the same
     * views as on the guide screen.
     */
    override fun getLayoutId() = R.layout.activity_guide_subscribe

    override fun initViews() {
        // For example, a launch with ei_rc 5838 and no es_srt logs "vip_show_home".
        AnalyticsLogger.logVipInapp("vip_show_${getSourceTag()}")
        if (isYearlyDiscountEligible()) EventLogger.log("vip_discounts", "vip_discounts_show")
    }

    override fun initData() {
        super.initData()

        findViewById<AppCompatTextView>(R.id.rd).text = buildPriceText("3")
        // Buy (the merged app.ocr.ClickAction case 3) and close (app.click.PrimaryViewClickAction
        // case 7); those merged classes also carry ad-SDK internals and stay out of the build.
        findViewById<View>(R.id.rn).setDefaultThrottledClickListener {
            AnalyticsLogger.logVipInapp("vip_buy_click_" + getSourceTag())
            // The discount events are added only for eligible users; the purchase goes through
            // getFreeTrialPlanId(), which picks the plan.
            if (isYearlyDiscountEligible()) {
                EventLogger.logEvent("vip_discounts", "vip_discounts_click")
            }
            startPurchase(getFreeTrialPlanId())
        }
        findViewById<View>(R.id.rs).setDefaultThrottledClickListener { onBackPressed() }

        // The trial labels are also replaced when the user is discount eligible, even if a trial
        // is available.
        if (!isFreeTrialAvailable() || isYearlyDiscountEligible()) {
            findViewById<AppCompatTextView>(R.id.rj).text = getString(R.string.sh)
            findViewById<View>(R.id.rg).visibility = View.GONE
        }

        scrollView = findViewById(R.id.ro)
        topCover = findViewById(R.id.rp)
        // The top cover is as tall as the status bar
        val statusBarHeight = app.language.StatusBarUtil.getStatusBarHeight(this)
        val coverParams = topCover.layoutParams as ConstraintLayout.LayoutParams
        coverParams.height = statusBarHeight
        topCover.layoutParams = coverParams
        scrollView.setOnScrollChangeListener(ShareScrollListener(statusBarHeight, this))
    }

    lateinit var scrollView: NestedScrollView
    lateinit var topCover: AppCompatImageView

    override fun getFreeTrialPlanId(): String {
        // Eligible users buy "yearlydiscount"; all others get the plan chosen by the base class.
        return if (isYearlyDiscountEligible()) "yearlydiscount"
        else super.getFreeTrialPlanId()
    }

    override fun finishWithResult() {
        super.finishWithResult()
        // Recall purchases log a single event, while main-screen purchases can also log the
        // discount completion.
        if (upgradeClicked) {
            AnalyticsLogger.logVipRecallInapp("viprecall_buy_success_${getSourceTag()}")
        } else {
            AnalyticsLogger.logVipInapp("vip_buy_success_${getSourceTag()}")
            if (isYearlyDiscountEligible()) EventLogger.log("vip_discounts", "vip_discounts_done")
        }
    }

    override fun onUpgradeClick() {
        super.onUpgradeClick()
        AnalyticsLogger.logVipRecallInapp("viprecall_buy_click_${getSourceTag()}")
    }

    override fun showRecallDialog() {
        super.showRecallDialog()
        AnalyticsLogger.logVipRecallInapp("viprecall_show_${getSourceTag()}")
    }

    override fun onRecallClose() {
        super.onRecallClose()
        AnalyticsLogger.logVipRecallInapp("viprecall_close_click_${getSourceTag()}")
    }

    override fun finishWithCancel(isRecallRequest: Boolean) {
        // The close event is logged only when isRecallRequest is true, but the result is set to
        // canceled either way.
        if (isRecallRequest) AnalyticsLogger.logVipInapp("vip_close_click_${getSourceTag()}")
        // The result is set before finish() so the caller's onActivityResult receives
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onRecallResult(isFreeRecall: Boolean) {}

    override fun onPurchaseError() {}

    override fun restorePurchase() {
        AnalyticsLogger.logVipInapp("vip_restore_click_${getSourceTag()}")
        super.restorePurchase()
    }

    /**
     * A non-null es_srt always wins. Otherwise the request code is mapped: the default launch code
     * 5835, or no ei_rc at all (read as 0), gives "filesize", and createIntent without a tag gives
     * "filter_ai".
     */
    fun getSourceTag(): String {
        val es = intent.getStringExtra("es_srt")
        if (es != null) {
            return es
        }
        return when (intent.getIntExtra("ei_rc", 0)) {
            5840 -> "filter_ai"
            5838 -> "home"
            5839 -> "setting"
            else -> "filesize"
        }
    }
    override fun shouldShowLoadingToast(): Boolean {
        // The loading toast is suppressed only for request code 5840, which createIntent always
        // sets; a missing extra reads as 0, so the toast is shown.
        return intent.getIntExtra("ei_rc", 0) != 5840
    }
    override fun isDiscountEnabled(): Boolean {
        // Enabled only when the caller put eb_isd as true; neither launcher method sets it.
        return intent.getBooleanExtra("eb_isd", false)
    }

    object ShareSubscribeLauncher {
        /**
         * rc is used both as the extra and as the request code, so getSourceTag and the caller's
         * onActivityResult see the same value.
         */
        fun launch(activity: Activity, rc : Int = 5835,) {
            val intent = Intent(activity, ShareSubscribeActivity::class.java)
            intent.putExtra("ei_rc", rc)
            activity.startActivityForResult(intent, rc)
        }
        /**
         * Only builds the intent, leaving the caller to start it. The fixed 5840 turns off the
         * loading toast and, unless rt is given, makes the tag "filter_ai".
         */
        fun createIntent(c : BaseStatusBarActivity, rt : String? = null) : Intent{
            val intent = Intent(c, ShareSubscribeActivity::class.java)
            intent.putExtra("ei_rc", 5840)
            if (rt != null) {
                intent.putExtra("es_srt", rt)
            }
            return intent
        }
    }
}
