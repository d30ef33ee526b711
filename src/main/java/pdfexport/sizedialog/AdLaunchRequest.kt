/*
 * Bundles the activity, dialog and reward listener passed to an ad load call.
 */
package pdfexport.sizedialog

import androidx.fragment.app.FragmentActivity

class AdLaunchRequest(
    val activity: FragmentActivity,
    val fragment: FileSizeDialog,
    val rewardListener: AdRewardListener
)
