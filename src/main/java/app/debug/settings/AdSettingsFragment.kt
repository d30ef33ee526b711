/*
 * Builds a debug screen for choosing which ad sources are enabled per ad format, plus a few
 * switches and numeric ad values. initViews copies four selection strings from AdConfigProvider
 * into companion fields and sets each checked flag by whether that entry's key text appears in its
 * string. initData binds the views, attaches listeners and fills the inputs, then calls
 * refreshSummaries, which writes the names of checked entries into the four summary views. The
 * checked arrays live in the companion object, so every instance reads and changes the same flags
 * for the whole process, and showChoiceDialog lets a dialog edit them.
 */
package app.debug.settings

import pdf.scanner.scannerapp.free.pdfscanner.R
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import ads.AdConfigProvider
import app.clicklisteners.ActionClickListener
import app.clicklisteners.CancelMoveClickListener
import app.clicklisteners.MultiActionClickListener2
import app.text.StringUtils
import app.ui.callbacks.ViewClickListener
import app.ui2.BaseFragment

class AdSettingsFragment : BaseFragment() {
    /**
     * Summary views stay null until initData binds them, which is why refreshSummaries uses safe
     * calls.
     */
    var nativeSummary: AppCompatTextView? = null
    var interstitialSummary: AppCompatTextView? = null
    var rewardSummary: AppCompatTextView? = null
    var videoSummary: AppCompatTextView? = null

    /**
     * Text watchers read these inputs back through the fragment; DpiTextWatcher reads dpiInput,
     * for example.
     */
    var firstValueInput: AppCompatEditText? = null
    var dpiInput: AppCompatEditText? = null
    var secondValueInput: AppCompatEditText? = null
    var thirdValueInput: AppCompatEditText? = null

    override fun getLayoutId(): Int = R.layout.fragment_ad_settings

    companion object {
        /**
         * Holds the raw selection text last read from config; it stays in the companion, so it
         * outlives any one fragment.
         */
        var nativeSelectionJson = "[]"
        /**
         * Names, keys and checked flags are parallel by index, so all three arrays must keep the
         * same length and order.
         */
        val nativeNames = arrayOf("Admob", "Fan", "VK", "Inmobi", "PG")
        val nativeKeys = arrayOf("\"a-n-h\",\"a-n-r\"", "\"f-n-h\"", "\"vk\"", "\"in-b\"", "\"pg-b\"")
        val nativeChecked = booleanArrayOf(false, false, false, false, false)

        var interstitialSelectionJson = "[]"
        val interstitialNames = arrayOf("Admob", "Fan", "VK", "Inmobi", "PG")
        val interstitialKeys = arrayOf("\"a-n-h\",\"a-n-r\"", "\"f-n-h\"", "\"vk\"", "\"in-n\"", "\"pg-n\"")
        val interstitialChecked = booleanArrayOf(false, false, false, false, false)

        var rewardSelectionJson = "[]"
        /**
         * Reward has six entries, matching the 0..5 loop in initViews.
         */
        val rewardNames = arrayOf("Admob", "Fan", "VK", "Inmobi", "AdManager", "PG")
        val rewardKeys = arrayOf("\"a-i-h\",\"a-i-r\"", "\"f-i-h\"", "\"vk\"", "\"in-i\"", "\"am-s-r\"", "\"pg-i\"")
        val rewardChecked = booleanArrayOf(false, false, false, false, false, false)

        var videoSelectionJson = "[]"
        /**
         * Video has seven entries, matching the 0..6 loop in initViews.
         */
        val videoNames = arrayOf("Admob", "Fan", "VK", "VG", "Inmobi", "AdManager", "PG")
        val videoKeys = arrayOf("\"a-v-h\",\"a-v-r\"", "\"f-v-h\"", "\"vk\"", "\"vg-v\"", "\"in-v\"", "\"am-v-r\"", "\"pg-v\"")
        val videoChecked = booleanArrayOf(false, false, false, false, false, false, false)

        /**
         * Example: names Admob, Fan, VK with flags true, false, true build "Admob,VK," and the
         * trim gives "Admob,VK"; with no flag set the result is an empty string.
         */
        fun joinEnabledNames(names: Array<String>, enabled: BooleanArray): String {
            val sb = StringBuilder()
            for (i in names.indices) {
                if (enabled[i]) {
                    sb.append(names[i]).append(",")
                }
            }
            // Drop the trailing separator
            if (sb.length > 0 && sb[sb.length - 1] == ',') {
                sb.deleteCharAt(sb.length - 1)
            }
            return sb.toString()
        }
    }

    override fun initViews(activity: FragmentActivity) {
        val manager = AdConfigProvider.Companion
        nativeSelectionJson = manager.getInstance(activity).getNativeSelection()
        interstitialSelectionJson = manager.getInstance(activity).getInterstitialSelection()
        rewardSelectionJson = manager.getInstance(activity).getRewardSelection()
        videoSelectionJson = manager.getInstance(activity).getVideoSelection()
        // The loop bounds are fixed, so a new entry needs a wider bound to be checked, and a key
        // array shorter than the bound throws.
        for (i in 0..4) {
            nativeChecked[i] = StringUtils.contains(nativeSelectionJson, nativeKeys[i], false)
        }
        for (i in 0..4) {
            interstitialChecked[i] = StringUtils.contains(interstitialSelectionJson, interstitialKeys[i], false)
        }
        for (i in 0..5) {
            rewardChecked[i] = StringUtils.contains(rewardSelectionJson, rewardKeys[i], false)
        }
        for (i in 0..6) {
            videoChecked[i] = StringUtils.contains(videoSelectionJson, videoKeys[i], false)
        }
    }

    override fun initData(activity: FragmentActivity) {
        val adConfig = AdConfigProvider.Companion

        nativeSummary = findView<View>(R.id.native_summary) as AppCompatTextView
        interstitialSummary = findView<View>(R.id.interstitial_summary) as AppCompatTextView
        rewardSummary = findView<View>(R.id.reward_summary) as AppCompatTextView
        videoSummary = findView<View>(R.id.video_summary) as AppCompatTextView

        firstValueInput = findView<View>(R.id.first_value_input) as AppCompatEditText
        dpiInput = findView<View>(R.id.dpi_input) as AppCompatEditText
        secondValueInput = findView<View>(R.id.second_value_input) as AppCompatEditText
        thirdValueInput = findView<View>(R.id.third_value_input) as AppCompatEditText

        // Each layout gets its own listener class built with this fragment and a number; those
        // classes decide what a tap does.
        findView<View>(R.id.native_layout).setOnClickListener(ViewClickListener(this, 5))
        findView<View>(R.id.interstitial_layout).setOnClickListener(ActionClickListener(this, 4))
        findView<View>(R.id.reward_layout).setOnClickListener(MultiActionClickListener2(this, 4))
        findView<View>(R.id.video_layout).setOnClickListener(CancelMoveClickListener(this, 4))

        val allAdsEnable = findView<View>(R.id.all_ads_enable) as AppCompatCheckBox
        // The stored state is set before the listener is attached, so filling the checkbox does
        // not fire its listener.
        allAdsEnable.setChecked(adConfig.getInstance(activity).isAllAdsEnabled())
        allAdsEnable.setOnCheckedChangeListener(FragmentSortCreationListener(activity, 0))

        val alwaysFresh = findView<View>(R.id.always_fresh) as AppCompatCheckBox
        alwaysFresh.setChecked(adConfig.getInstance(activity).isAlwaysFresh())
        alwaysFresh.setOnCheckedChangeListener(FragmentSortNameListener(activity, 0))

        val sequence = findView<View>(R.id.sequence) as AppCompatCheckBox
        sequence.setChecked(adConfig.getInstance(activity).isSequenceEnabled())
        sequence.setOnCheckedChangeListener(FragmentSortOrderListener(activity, 0))

        // The watcher is attached before setText, so filling the stored value fires the watcher
        // once with that value.
        firstValueInput?.addTextChangedListener(FragmentFatTextWatcher(activity, this))
        firstValueInput?.setText(adConfig.getInstance(activity).getFatValue().toString())

        dpiInput?.addTextChangedListener(DpiTextWatcher(activity, this))
        dpiInput?.setText(adConfig.getInstance(activity).getDpiValue().toString())

        // Here setText runs before the watcher is attached, so showing the stored value does not
        // trigger it.
        secondValueInput?.setText(adConfig.getInstance(activity).getVideoValue().toString())
        secondValueInput?.addTextChangedListener(FragmentVideoTextWatcher(activity, this))

        thirdValueInput?.setText(adConfig.getInstance(activity).getSptValue().toString())
        thirdValueInput?.addTextChangedListener(FragmentSptTextWatcher(activity, this))

        findView<View>(R.id.ad_explain).setOnClickListener(NativeAdCallback())

        // Runs last so the summaries show the checked flags as they stand once every view is
        // bound.
        refreshSummaries()
    }

    fun refreshSummaries() {
        interstitialSummary?.setText(joinEnabledNames(interstitialNames, interstitialChecked))
        nativeSummary?.setText(joinEnabledNames(nativeNames, nativeChecked))
        rewardSummary?.setText(joinEnabledNames(rewardNames, rewardChecked))
        videoSummary?.setText(joinEnabledNames(videoNames, videoChecked))
    }

    /**
     * The checked array is handed straight to the dialog, which writes each toggle into that same
     * shared array. If the fragment has no activity, nothing is shown.
     */
    fun showChoiceDialog(configKey: String, names: Array<String>, checked: BooleanArray, keys: Array<String>) {
        val currentActivity = activity
        if (currentActivity != null) {
            val builder = AlertDialog.Builder(currentActivity)
            builder.setMultiChoiceItems(names, checked, FragmentConfigChoiceListener(checked, keys, configKey, this))
            builder.create().show()
        }
    }
}
