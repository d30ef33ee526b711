/*
 * Handles ticks in a multi-choice ad list dialog. Each click updates the shared checked array and
 * rebuilds a bracketed, comma-separated list of the ticked names. The list goes into one of four
 * static selections on DebugAdActivity, chosen by id. The listener then refreshes the activity's
 * name views and saves all four selections through the config provider.
 */
package app.debug.settings

import android.content.DialogInterface
import androidx.appcompat.app.a.DebugAdActivity
import ads.AdConfigProvider

class DebugConfigChoiceListener(checkedItems: BooleanArray,
                                adsArray: Array<String>,
                                id: String,
                                activity: DebugAdActivity
) : DialogInterface.OnMultiChoiceClickListener {
    /**
     * This is the same array the dialog shows. It is written in place and must be at least as long
     * as adsArray, or the loop below goes out of bounds.
     */
    private val checkedItems: BooleanArray
    private val adsArray: Array<String>
    private val id: String
    private val activity: DebugAdActivity

    init {
        this.checkedItems = checkedItems
        this.adsArray = adsArray
        this.id = id
        this.activity = activity
    }

    override fun onClick(dialog: DialogInterface, which: Int, isChecked: Boolean) {
        checkedItems[which] = isChecked
        val builder = StringBuilder("[")
        for (i in adsArray.indices) {
            if (checkedItems[i]) {
                builder.append(adsArray[i]).append(",")
            }
        }
        // The builder always starts with "[", so this only drops a trailing comma. Names go in
        // unquoted: ticking x and z of [x, y, z] gives "[x,z]", and no ticks give "[]".
        if (builder.length > 0 && builder[builder.length - 1] == ',') {
            builder.deleteCharAt(builder.length - 1)
        }
        builder.append("]")
        // An id that matches no branch changes no selection, but the refresh and save below still
        // run.
        when (id) {
            "Full Config" -> {
                DebugAdActivity.interstitialAdsSelection = builder.toString()
            }

            "Reward Video Config" -> {
                DebugAdActivity.videoAdsSelection = builder.toString()
            }

            "Banner Config" -> {
                DebugAdActivity.bannerAdsSelection = builder.toString()
            }

            "Card Config" -> {
                DebugAdActivity.nativeAdsSelection = builder.toString()
            }
        }
        activity.refreshAdNameViews()
        val configProvider = AdConfigProvider.getInstance(activity)
        // Saves all four current selections, not only the one just changed.
        configProvider.saveConfigs(
            activity,
            DebugAdActivity.interstitialAdsSelection,
            DebugAdActivity.bannerAdsSelection,
            DebugAdActivity.nativeAdsSelection,
            DebugAdActivity.videoAdsSelection
        )
    }
}
