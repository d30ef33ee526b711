/*
 * Runs the onboarding pager and then decides where the user goes next. On create it starts loading
 * a splash ad if none is ready and makes the status bar transparent; initData then sets up the
 * ViewPager2 with GuideAdapter. Non-subscribers are sent to GuideSubscribeActivity from
 * onGetStartedClick. Subscribers go to MainActivity, or through SplashActivity when splash ads are
 * allowed but no ad is ready yet. Each path that leaves the guide also finishes this activity.
 */
package pdf.scanner.scannerapp.free.pdfscanner.guide

import app.ads.SplashAdLoader
import app.util4.AnalyticsLogger
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.viewpager2.widget.ViewPager2
import app.ads2.BaseStatusBarActivity
import app.config2.ServerConfig
import app.data.AppSettings
import analytics.EventLogger
import app.iap.IapRepo
import app.log.ErrorLogger
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.GuideSubscribeActivity
import app.splash.GuideAdapter
import splash.GuideTouchListener

/**
 * 功能：引导页（go to main activity）
 */
class GuideActivity : BaseStatusBarActivity() {

    /**
     * Lazy lookup, so the first access must come after the layout is in place; onBackPressed and
     * initData both read it.
     */
    val viewPager by lazy { findViewById<ViewPager2>(R.id.vpGuade) }

    override fun getLayoutId(): Int {
        return R.layout.activity_guide
    }

    /**
     * Maps the current page to an event suffix: 0 gives video1, 1 gives video2, and anything else
     * gives video3, so a back press on page 2 logs "guide_back_click_video3". It does not call
     * super, and instead resets the guide setting and opens MainActivity with source 0.
     */
    override fun onBackPressed() {
        AnalyticsLogger.logGuide(
            "guide_back_click_${
                when (viewPager.currentItem) {
                    0 -> "video1"
                    1 -> "video2"
                    else -> "video3"
                }
            }"
        )
        AppSettings.getInstance(this).resetShowGuide()
        launchMain(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts the ad load early so that an ad may be ready by the time onGetStartedClick checks
        // for one.
        if (!SplashAdLoader.getInstance().isAdReady(this)) {
            SplashAdLoader.getInstance().loadAd(this)
        }

        // 设置状态栏背景色为透明色
        try {
            window.apply {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = Color.TRANSPARENT
                // Clears only the light-status-bar bit from the flags set just above, so the
                // status bar icons are not drawn in the light style while the other flags stay
                // set.
                decorView.systemUiVisibility =
                    decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        } catch (e: Exception) {
            ErrorLogger.logError("fafaftavg", e)
        }
    }

    override fun initViews() {
        AppSettings.getInstance(this).resetShowPb()
        // VIP 引导页面曝光
        EventLogger.logEvent("vip_pass", "vip_guide_show")
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initData() {
        setContentBackgroundColor(Color.WHITE)

        viewPager.apply {
            registerOnPageChangeCallback(PageChangeListener())
            // GuideAdapter is given this activity for both of its parameters.
            adapter = GuideAdapter(this@GuideActivity, this@GuideActivity)
        }

        AnalyticsLogger.logGuide("guide_show")
        AnalyticsLogger.logGuide("guide_show_video1")

        // Child 0 of the ViewPager2 is the inner view holding the pages, so touches on the pages
        // go to GuideTouchListener.
        viewPager.getChildAt(0).setOnTouchListener(GuideTouchListener())
    }

    fun goToMain() {
        val isSplashEnabled = ServerConfig.getInstance().isSplashAdAllowed(this)
        if (isSplashEnabled && SplashAdLoader.getInstance().isAdReady(this)) {
            launchMain(3)
        } else {
            launchMain(3)
        }
    }

    class PageChangeListener : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
        }
    }

    fun launchMain(from: Int) {
        // 清除广告回调事件
        SplashAdLoader.getInstance().onLoadCallback = null
        // The value of from records the entry path: back press passes 0, and the get-started path
        // passes 3.
        MainActivity.start(this, from)
        finish()
    }

    fun onGetStartedClick() {
        // The config is refreshed before the splash and subscribe flags below are read from it.
        ServerConfig.getInstance().refresh(this)
        val isVipGuideEnabled = ServerConfig.getInstance().shouldShowSubscribe(this)
        // The subscription check takes the VIP guide flag as its argument, so that flag feeds into
        // whether the subscribe page is shown.
        val isSubscribed = IapRepo.getInstance(this).isSubscribed(isVipGuideEnabled)

        if (!isSubscribed) {
            val intent = Intent(this, GuideSubscribeActivity::class.java)
            intent.putExtra("rb_isfi", false)
            startActivity(intent)
            // 关闭引导页
            finish()
            // VIP 引导页面点击
            EventLogger.logEvent("vip_pass", "vip_guide_click")
            return
        }

        val isSplashEnabled = ServerConfig.getInstance().isSplashAdAllowed(this)
        if (isSplashEnabled) {
            val isSplashAdReady = SplashAdLoader.getInstance().isAdReady(this)
            if (isSplashAdReady) {
                goToMain()
            } else {
                val intent = Intent(this, SplashActivity::class.java)
                // Passes 3 to SplashActivity, the same value the direct path hands to MainActivity
                // through launchMain.
                intent.putExtra("ri_nu", 3)
                startActivity(intent)
                finish()
            }
        } else {
            goToMain()
        }
    }
}
