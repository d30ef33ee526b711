package pdf.scanner.scannerapp.free.pdfscanner.guide

import ads.InterstitialAdHolder
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.core.content.pm.PackageInfoCompat
import app.ads.SplashAdLoader
import app.ads2.BaseStatusBarActivity
import app.callbacks4.SplashWakeTask
import app.config2.ServerConfig
import app.data.AppSettings
import app.log.ErrorLogger
import app.splash.SplashNavigator
import app.time.MonotonicClock
import app.util4.TempImportPdfJob
import com.airbnb.lottie.LottieAnimationView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R
import upgrade.preLoadUpdateInfo

/**
 * The launcher. It waits for the splash interstitial (or the minimum splash time), then opens the
 * guide on a first run and the home screen otherwise.
 *
 * Steps are numbered in [launchState]: 1 once the ad wait is over ([proceed]), 2 once the next
 * screen is started ([navigate]); each runs at most once.
 */
open class SplashActivity : BaseStatusBarActivity() {

    val handler = Handler(Looper.getMainLooper())

    /** Minimum time the splash stays up, in ms. */
    var splashDelay = 1500L

    lateinit var lottieView: LottieAnimationView

    private var startTime = 0L

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initViews() {
        launchState = 0
        try {
            lottieView = findViewById(R.id.animation_view_filter1)
            lottieView.setAnimation("progress_bar.json")
            lottieView.setRepeatCount(-1)
            lottieView.setRepeatMode(1)
            val animationSpeed = ServerConfig.getInstance().getAnimationScale(this)
            // A zero scale leaves the speed unchanged instead of dividing by zero. Scale 0.5 gives
            // speed 2, or -2 when the locale is right-to-left.
            if (animationSpeed != 0.0f) {
                lottieView.speed = (1.0f / animationSpeed) *
                    (if (TextUtils.getLayoutDirectionFromLocale(resources.configuration.locales[0]) == View.LAYOUT_DIRECTION_RTL) -1 else 1)
            }
        } catch (e: Exception) {
            ErrorLogger.logError("saltvsp", e)
        }
    }

    override fun initData() {
        startTime = MonotonicClock.nowMillis()
        // The update sheet of this version is fetched while the splash shows (home's update step
        // reads it).
        val versionCode = PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0)).toInt()
        GlobalScope.launch { preLoadUpdateInfo(versionCode) }
        setPage(1)
        val config = ServerConfig.getInstance()
        if (config.isSplashAdAllowed(this)) {
            val loader = SplashAdLoader.getInstance()
            if (loader.isAdReady(this)) {
                handler.postDelayed(SplashWakeTask(this, 1), splashDelay)
            } else {
                loader.onLoadCallback = object : InterstitialAdHolder.LoadCallback {
                    override fun onAdLoaded() {
                        handler.post(SplashWakeTask(this@SplashActivity, 1))
                    }

                    override fun onAdLoadFailed() {
                        handler.post(SplashWakeTask(this@SplashActivity, 1))
                    }
                }
                loader.loadAd(this)
                // The ad gets this many seconds at most; then the app goes on without it.
                handler.postDelayed(SplashWakeTask(this, 1), config.getSplashLoadAdTimes(this) * 1000L)
            }
        } else {
            handler.postDelayed(SplashWakeTask(this, 1), splashDelay)
        }
    }

    /**
     * Step 1 (the ad wait is over): shows the splash ad when one is ready, and moves on through
     * [SplashNavigator]; otherwise goes straight to the next screen.
     */
    fun proceed(step: Int) {
        if (launchState >= step || isFinishing) return
        launchState = step
        val loader = SplashAdLoader.getInstance()
        loader.onLoadCallback = null
        if (ServerConfig.getInstance().isSplashAdAllowed(this) && loader.isAdReady(this)) {
            loader.adCallback = SplashNavigator(startTime, this)
            loader.showSplashAd(this, null)
        } else {
            navigate(0)
        }
    }

    /** The splash ad is up: the next screen opens behind it. */
    fun navigateDelayed() {
        navigate(1)
    }

    fun onAdFailedNavigate() {
        navigate(2)
    }

    /**
     * Opens the next screen. [from] tells how the splash ended: 0 without an ad, 1 behind a shown
     * ad, 2 after the ad failed to show.
     */
    fun navigate(from: Int) {
        if (launchState >= 2 || isFinishing) return
        launchState = 2
        val newUser = intent.getIntExtra("ri_nu", 0)
        if (intent.data == null && newUser == 0 && AppSettings.getInstance(this).isShowGuide()) {
            // First run: the privacy welcome page (when the remote switch asks for it), then the
            // three guide pages. A PDF opened with the app goes to the home screen below on a
            // first run too (the guide's screens do not hand it on); the guide shows next start.
            val next = if (ServerConfig.getInstance().showGuidePrivacy == "1") {
                WelcomeActivity::class.java
            } else {
                GuideActivity::class.java
            }
            startActivity(Intent(this, next))
        } else {
            val pdfUri = intent.data
            if (pdfUri != null) {
                // Opened with a PDF from another app: it is copied into the import cache while the
                // home screen comes up (which waits on FileLoadState), and the home screen imports it.
                GlobalScope.launch(Dispatchers.IO) { TempImportPdfJob(null, applicationContext, pdfUri).execute() }
                val main = Intent(this, MainActivity::class.java)
                main.data = pdfUri
                main.putExtra("ri_st", 1)
                main.putExtra("ri_nu", 1)
                main.putExtra("rb_isfi", true)
                main.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(main)
            } else {
                MainActivity.start(this, 1, false, if (newUser == 0) 1 else newUser)
            }
        }
        finishSplash()
    }

    fun finishSplash() {
        handler.removeCallbacksAndMessages(null)
        if (!isFinishing) finish()
    }

    /** Page 1 shows the loading animation under the logo; page 0 the logo alone. */
    fun setPage(page: Int) {
        if (!::lottieView.isInitialized) return
        if (page == 1) {
            lottieView.visibility = View.VISIBLE
            lottieView.playAnimation()
        } else {
            lottieView.cancelAnimation()
            lottieView.visibility = View.INVISIBLE
        }
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        SplashAdLoader.getInstance().onLoadCallback = null
        super.onDestroy()
    }

    companion object {
        @JvmField
        var launchState = 0
    }
}
