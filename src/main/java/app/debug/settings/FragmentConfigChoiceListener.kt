/*
 * Handles ticks in a multi-choice ad list shown from AdSettingsFragment. Each click updates the
 * shared checked array and rebuilds a bracketed, comma-separated list of ticked names. The list is
 * stored in a static selection on AdSettingsFragment picked by id. The listener then refreshes the
 * fragment's summaries and, while the fragment has an activity, saves all four selections.
 */
package app.debug.settings

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import ads.AdConfigProvider

class FragmentConfigChoiceListener(checkedItems: BooleanArray,
                                   adsArray: Array<String>,
                                   id: String,
                                   dialog: AdSettingsFragment
) : DialogInterface.OnMultiChoiceClickListener {
    /**
     * This array is written in place and must be at least as long as adsArray.
     */
    private val checkedItems: BooleanArray
    private val adsArray: Array<String>
    private val id: String
    private val dialog: AdSettingsFragment

    init {
        this.checkedItems = checkedItems
        this.adsArray = adsArray
        this.id = id
        this.dialog = dialog
    }

    override fun onClick(dialog: DialogInterface, which: Int, isChecked: Boolean) {
        checkedItems[which] = isChecked
        val builder = StringBuilder("[")
        for (i in adsArray.indices) {
            if (checkedItems[i]) {
                builder.append(adsArray[i]).append(",")
            }
        }
        // The builder always begins with "[", so only a trailing comma is removed. Ticking the
        // first and third of [a, b, c] builds "[a,c]", and no ticks give "[]". Names are appended
        // as they are, without quotes.
        if (builder.length > 0 && builder[builder.length - 1] == ',') {
            builder.deleteCharAt(builder.length - 1)
        }
        builder.append("]")
        // Each id writes the static named in its own branch. An unknown id writes nothing, yet
        // still refreshes and saves.
        when (id) {
            "Full Config" -> {
                AdSettingsFragment.rewardSelectionJson = builder.toString()
            }

            "Reward Video Config" -> {
                AdSettingsFragment.videoSelectionJson = builder.toString()
            }

            "Banner Config" -> {
                AdSettingsFragment.nativeSelectionJson = builder.toString()
            }

            "Card Config" -> {
                AdSettingsFragment.interstitialSelectionJson = builder.toString()
            }
        }
        this.dialog.refreshSummaries()
        // This is null once the fragment is detached. The static field and summaries are still
        // updated then, but nothing is saved.
        val activity: FragmentActivity? = this.dialog.getActivity()
        if (activity != null) {
            val configProvider = AdConfigProvider.getInstance(activity)
            // Arguments are passed in the order reward, native, interstitial, video.
            configProvider.saveConfigs(
                activity,
                AdSettingsFragment.rewardSelectionJson,
                AdSettingsFragment.nativeSelectionJson,
                AdSettingsFragment.interstitialSelectionJson,
                AdSettingsFragment.videoSelectionJson
            )
        }
    }
}
