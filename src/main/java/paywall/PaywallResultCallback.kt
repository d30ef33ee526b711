package paywall

import androidx.activity.result.ActivityResult
import app.ads2.BaseStatusBarActivity
import app.iap.IapRepo
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity

/** Back from the paywall: the filter screen goes on with the premium state billing reports now. */
class PaywallResultCallback(private val activity: FilterActivity) : BaseStatusBarActivity.ResultListener {
    override fun onResult(result: ActivityResult) {
        activity.onPaywallResult(IapRepo.getInstance(activity).isSubscribed(true))
    }
}
