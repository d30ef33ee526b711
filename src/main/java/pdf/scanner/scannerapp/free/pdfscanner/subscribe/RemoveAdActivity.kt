/*
 * Sells the one-off "removeadsbasic" product. The base plan id is fixed to that product and the
 * free trial is reported as unavailable. fromHome is read from the "es_ifh" extra, and it decides
 * whether the continue, success, close and restore events go to the removead_home or the
 * removead_setting category. RemoveAdLauncher always puts false in that extra, so screens opened
 * through it log under removead_setting. An active purchase also counts when IapRepo reports a
 * paid purchase.
 */
package pdf.scanner.scannerapp.free.pdfscanner.subscribe

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import analytics.EventLogger
import app.iap.IapRepo
import app.config2.ServerConfig
import app.language.LocaleManager
import app.theme.ThemeType
import app.util4.setDefaultThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R
import subscribe.BaseSubscribeActivity

class RemoveAdActivity : BaseSubscribeActivity() {

    override fun getLayoutId(): Int {
        return R.layout.a5
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // parseColor reads the #RRGGBB string as a fully opaque color.
        setContentBackgroundColor(Color.parseColor("#0D1119"))
    }

    override fun initViews() {
        // The value is read once into fromHome, so every later analytics branch uses it; it
        // defaults to false when the extra is absent.
        fromHome = intent.getBooleanExtra("es_ifh", false)
    }

    override fun initData() {
        super.initData()

        // Buy (the merged app.actions.ClickHandler case 4) and close (app.actions.ActionHandler2
        // case 5); those merged classes also carry ad-SDK internals and stay out of the build.
        findViewById<View>(R.id.rn).setDefaultThrottledClickListener {
            // The purchase is started before the event is logged, and the event's category follows
            // fromHome.
            startPurchase("removeadsbasic")
            if (fromHome) {
                EventLogger.log("removead_home", "removead_continue")
            } else {
                EventLogger.log("removead_setting", "removead_continue")
            }
        }
        findViewById<View>(R.id.rs).setDefaultThrottledClickListener { onBackPressed() }


        val formattedPrice2 =
            IapRepo.getInstance(this).getFormattedPrice2("removeadsbasic", 2, false)
        findViewById<AppCompatTextView>(R.id.sa).text = formattedPrice2

        val tvGoogle = findViewById<AppCompatTextView>(R.id.s8)
        val tvexchange = findViewById<AppCompatTextView>(R.id.s9)



        // Both labels get the same ft string formatted with an empty argument, so only which one
        // is visible differs.
        tvGoogle.text = getString(R.string.ft, "")
        tvexchange.text = getString(R.string.ft, "")

        val language2 = LocaleManager.getLanguage(this)
        // For TA_IN the exchange label is shown instead of the Google label; for any other
        // language both keep the visibility set in the layout.
        if (language2 == ThemeType.TA_IN) {
            tvexchange.visibility = View.VISIBLE
            tvGoogle.visibility = View.GONE
        }
        // Hidden either way; inside the subscribe window it still keeps its space
        findViewById<View>(R.id.rf).visibility =
            if (ServerConfig.getInstance().isWithinSubscribeWindow(this))
                View.INVISIBLE else View.GONE
    }

    object RemoveAdLauncher {
        fun launch(activity: Activity) {
            val intent = Intent(activity, RemoveAdActivity::class.java)
            intent.putExtra("es_ifh", false)
            activity.startActivity(intent)
        }
    }
    /**
     * Stays false until initViews reads the intent extra.
     */
    var fromHome = false

    override fun getPriceIndex(): Int = 2

    override fun finishWithResult() {
        super.finishWithResult()
        if (fromHome) {
            EventLogger.log("removead_home", "removead_success")
        } else {
            EventLogger.log("removead_setting", "removead_success")
        }
    }

    override fun onBackPressed() {
        // super.onBackPressed() runs first, and the close event is logged after it.
        super.onBackPressed()
        if (fromHome) {
            EventLogger.log("removead_home", "removead_close")
        } else {
            EventLogger.log("removead_setting", "removead_close")
        }
    }

    override fun restorePurchase() {
        super.restorePurchase()
        if (fromHome) {
            EventLogger.log("removead_home", "removead_restore")
        } else {
            EventLogger.log("removead_setting", "removead_restore")
        }
    }

    override fun isFreeTrialAvailable(): Boolean = false

    // This screen has no free trial plan
    override fun getFreeTrialPlanId(): String =
        throw NullPointerException()

    /**
     * Always the same product; the activity argument is not used.
     */
    override fun getBasePlanId(activity: BaseSubscribeActivity): String =
        "removeadsbasic"

    /**
     * Recall results do nothing on this screen.
     */
    override fun onRecallResult(isFreeRecall: Boolean) {}

    /**
     * True if either the base check or the repository's paid purchase flag is true.
     */
    override fun hasActivePurchase(): Boolean =
        super.hasActivePurchase() || IapRepo.getInstance(this).isPaidPurchase

    /**
     * Purchase errors leave the screen as it is and log nothing.
     */
    override fun onPurchaseError() {}




}
