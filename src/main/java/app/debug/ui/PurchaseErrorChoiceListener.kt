package app.debug.ui

import androidx.fragment.app.FragmentActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscriptionFragment

/** Debug subscription screen: the purchase-failure choice works as on the debug subscribe screen. */
class PurchaseErrorChoiceListener(
    activity: FragmentActivity,
    val fragment: DebugSubscriptionFragment,
) : DebugSubscribeChoiceListener(activity)
