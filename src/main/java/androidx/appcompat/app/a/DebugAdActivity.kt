/*
 * Debug screen for ad settings. onCreate reads the stored selections, switches and delays from
 * AdConfigProvider, derives per-network enabled flags, binds the views and wires each control to
 * its listener. Selection strings and enabled arrays live in the companion object, so every
 * instance shares them, as do listeners handed them through showAdChoiceDialog. The name, key and
 * flag arrays of one ad type are parallel: index i in each refers to the same entry.
 * refreshAdNameViews turns the flags into the title texts.
 */
package androidx.appcompat.app.a

import pdf.scanner.scannerapp.free.pdfscanner.R
import ai.document.actions.ActivityNavClickListener
import ai.document.actions.ActivityToggleClickListener
import app.debug.settings.CloseClickListener
import app.debug.settings.DebugAdEnabledListener
import app.debug.settings.DebugConfigChoiceListener
import app.debug.settings.DebugFullscreenToggleListener
import app.debug.settings.DebugSwitchListener
import app.debug.settings.FirstIntInputWatcher
import app.debug.settings.FourthIntInputWatcher
import app.debug.settings.SecondIntInputWatcher
import app.debug.settings.ThirdIntInputWatcher
import app.filter.ui.MenuClickListener
import app.text.StringUtils
import app.ui.listener.TaggedClickListener
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import app.ui2.BaseActivity
import ads.AdConfigProvider

class DebugAdActivity : BaseActivity() {

    /**
     * These view references stay null until onCreate binds them, and refreshAdNameViews skips any
     * that are still null.
     */
    var bannerView: AppCompatTextView? = null
    var nativeView: AppCompatTextView? = null
    var interstitialView: AppCompatTextView? = null
    var videoView: AppCompatTextView? = null
    var bannerDelayInput: AppCompatEditText? = null
    var nativeDelayInput: AppCompatEditText? = null
    var interstitialDelayInput: AppCompatEditText? = null
    var videoDelayInput: AppCompatEditText? = null

    override fun getLayoutId(): Int = R.layout.activity_debug_ad

    override fun initViews() {}

    override fun initData() {}

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_ad)

        // Initialize state from config
        bannerAdsSelection = AdConfigProvider.Companion.getInstance(this).getBannerAds()
        nativeAdsSelection = AdConfigProvider.Companion.getInstance(this).getNativeAds()
        interstitialAdsSelection = AdConfigProvider.Companion.getInstance(this).getInterstitialAds()
        videoAdsSelection = AdConfigProvider.Companion.getInstance(this).getVideoAds()

        // Each key entry goes whole to StringUtils.contains, so an entry listing two quoted ids is
        // tested as one string, not id by id. Loop bounds match the key array lengths of 5, 5, 6
        // and 7.
        for (i in 0..4) {
            // Flag i is set from whether the stored selection text contains key i.
            bannerAdsEnabled[i] = StringUtils.contains(
                bannerAdsSelection,
                bannerAdKeys[i],
                false,
            )
        }
        for (i in 0..4) {
            nativeAdsEnabled[i] = StringUtils.contains(
                nativeAdsSelection,
                nativeAdKeys[i],
                false,
            )
        }
        for (i in 0..5) {
            interstitialAdsEnabled[i] = StringUtils.contains(
                interstitialAdsSelection,
                interstitialAdKeys[i],
                false,
            )
        }
        for (i in 0..6) {
            videoAdsEnabled[i] = StringUtils.contains(
                videoAdsSelection,
                videoAdKeys[i],
                false,
            )
        }

        bannerView = findViewById(R.id.banner_view_title)
        nativeView = findViewById(R.id.native_view_title)
        interstitialView = findViewById(R.id.interstitial_view_title)
        videoView = findViewById(R.id.video_view_title)

        bannerDelayInput = findViewById(R.id.banner_delay)
        nativeDelayInput = findViewById(R.id.native_delay)
        interstitialDelayInput = findViewById(R.id.interstitial_delay)
        videoDelayInput = findViewById(R.id.video_delay)

        // Each button's listener gets this activity and a fixed integer. The ?. leaves the
        // listener unset when the layout lacks the view.
        findViewById<View>(R.id.backBtn)?.setOnClickListener(ActivityNavClickListener(this, 3))
        findViewById<View>(R.id.clearData)?.setOnClickListener(ActivityToggleClickListener(this, 5))
        findViewById<View>(R.id.runInBackground)?.setOnClickListener(TaggedClickListener(this, 2))
        findViewById<View>(R.id.actionBtn)?.setOnClickListener(MenuClickListener(this, 3))

        run {
            // The !! makes the ad_enabled checkbox required. The box is ticked from config before
            // its listener is attached, so setting the initial state does not call
            // DebugAdEnabledListener.
            val switch = findViewById<AppCompatCheckBox>(R.id.ad_enabled)!!
            switch.isChecked = AdConfigProvider.Companion.getInstance(this).isAdEnabled()
            switch.setOnCheckedChangeListener(DebugAdEnabledListener(this))
        }
        run {
            val debugFullscreenAds = findViewById<AppCompatCheckBox>(R.id.debug_fullscreen_ads)!!
            debugFullscreenAds.isChecked = AdConfigProvider.Companion.getInstance(this).isDebugFullscreenAds()
            debugFullscreenAds.setOnCheckedChangeListener(DebugFullscreenToggleListener(this))
        }
        run {
            val debugSwitch = findViewById<AppCompatCheckBox>(R.id.debug_switch)!!
            debugSwitch.isChecked = AdConfigProvider.Companion.getInstance(this).isDebugSwitchOn()
            debugSwitch.setOnCheckedChangeListener(DebugSwitchListener(this, 0))
        }

        // The banner and native watchers are attached before setText, so they see the loaded value
        // as a change. The interstitial and video fields are filled first, so their watchers only
        // see later edits.
        bannerDelayInput?.addTextChangedListener(ThirdIntInputWatcher(this))
        bannerDelayInput?.setText(AdConfigProvider.Companion.getInstance(this).getBannerDelay().toString())
        nativeDelayInput?.addTextChangedListener(FourthIntInputWatcher(this))
        nativeDelayInput?.setText(AdConfigProvider.Companion.getInstance(this).getNativeDelay().toString())
        interstitialDelayInput?.setText(AdConfigProvider.Companion.getInstance(this).getInterstitialDelay().toString())
        interstitialDelayInput?.addTextChangedListener(FirstIntInputWatcher(this))
        videoDelayInput?.setText(AdConfigProvider.Companion.getInstance(this).getVideoDelay().toString())
        videoDelayInput?.addTextChangedListener(SecondIntInputWatcher(this))

        // This view is required: the !! throws if the layout lacks close_adprovider_dialog.
        findViewById<View>(R.id.close_adprovider_dialog)!!.setOnClickListener(CloseClickListener())

        // This runs last, once the enabled flags and the title views are both set.
        refreshAdNameViews()
    }

    /**
     * Each title shows the enabled names of its ad type, comma-joined.
     */
    fun refreshAdNameViews() {
        nativeView?.text = joinEnabledNames(nativeAdNames, nativeAdsEnabled)
        bannerView?.text = joinEnabledNames(bannerAdNames, bannerAdsEnabled)
        interstitialView?.text = joinEnabledNames(interstitialAdNames, interstitialAdsEnabled)
        videoView?.text = joinEnabledNames(videoAdNames, videoAdsEnabled)
    }

    /**
     * The same checked array gives the dialog its initial ticks and goes to
     * DebugConfigChoiceListener with configKey and the per-row keys. So names, checked and
     * selectionTargetKeys must line up index by index.
     */
    fun showAdChoiceDialog(configKey: String, names: Array<String>, checked: BooleanArray, selectionTargetKeys: Array<String>) {
        val builder = AlertDialog.Builder(this)
        builder.setMultiChoiceItems(names, checked, DebugConfigChoiceListener(checked, selectionTargetKeys, configKey, this))
        builder.create().show()
    }

    companion object {
        val nativeAdNames: Array<String> = arrayOf("Admob", "Fan", "VK", "Inmobi", "PG")
        val bannerAdNames: Array<String> = arrayOf("Admob", "Fan", "VK", "Inmobi", "PG")
        val interstitialAdNames: Array<String> = arrayOf("Admob", "Fan", "VK", "Inmobi", "AdManager", "PG")
        val videoAdNames: Array<String> = arrayOf("Admob", "Fan", "VK", "VG", "Inmobi", "AdManager", "PG")

        /**
         * Key arrays have the same lengths as their name arrays and flag arrays: 5, 5, 6 and 7.
         */
        val bannerAdKeys: Array<String> = arrayOf("\"a-n-h\",\"a-n-r\"", "\"f-n-h\"", "\"vk\"", "\"in-b\"", "\"pg-b\"")
        val nativeAdKeys: Array<String> = arrayOf("\"a-n-h\",\"a-n-r\"", "\"f-n-h\"", "\"vk\"", "\"in-n\"", "\"pg-n\"")
        val interstitialAdKeys: Array<String> = arrayOf("\"a-i-h\",\"a-i-r\"", "\"f-i-h\"", "\"vk\"", "\"in-i\"", "\"am-s-r\"", "\"pg-i\"")
        val videoAdKeys: Array<String> = arrayOf("\"a-v-h\",\"a-v-r\"", "\"f-v-h\"", "\"vk\"", "\"vg-v\"", "\"in-v\"", "\"am-v-r\"", "\"pg-v\"")

        /**
         * The selections keep these defaults until onCreate overwrites each one from
         * AdConfigProvider. The flag arrays are val, so their contents change in place, and
         * anything holding a reference sees the updates.
         */
        var bannerAdsSelection: String = "[]"
        val bannerAdsEnabled: BooleanArray = booleanArrayOf(false, false, false, false, false)

        var nativeAdsSelection: String = "[]"
        val nativeAdsEnabled: BooleanArray = booleanArrayOf(false, false, false, false, false)

        var interstitialAdsSelection: String = "[]"
        val interstitialAdsEnabled: BooleanArray = booleanArrayOf(false, false, false, false, false, false)

        var videoAdsSelection: String = "[]"
        val videoAdsEnabled: BooleanArray = booleanArrayOf(false, false, false, false, false, false, false)

        /**
         * enabled must be at least as long as names. For example, names Admob, Fan, VK with flags
         * true, false, true give "Admob,VK". The trailing comma the loop leaves is removed, and no
         * set flags yield an empty string.
         */
        fun joinEnabledNames(names: Array<String>, enabled: BooleanArray): String {
            val sb = StringBuilder()
            for (i in names.indices) {
                if (enabled[i]) {
                    sb.append(names[i]).append(",")
                }
            }
            if (sb.length > 0 && sb.get(sb.length - 1) == ',') {
                sb.deleteCharAt(sb.length - 1)
            }
            return sb.toString()
        }
    }
}
