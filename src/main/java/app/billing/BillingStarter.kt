package app.billing

import android.app.Activity
import android.content.Context
import listener.PurchaseListener
import listeners.BillingInitListener
import r4.c_2
import r4.e_2

/** Opens the purchase screen for [params] once the client is connected. */
class BillingStarter(
    private val manager: BillingClientManager,
    private val params: ArrayList<e_2.a_2>,
    private val subscriptionUpdate: e_2.b_2?,
    private val activity: Activity,
    private val context: Context,
    private val listener: PurchaseListener
) : BillingInitListener {

    override fun onClientReady(billingClient: c_2?) {
        if (billingClient == null) {
            listener.onQueryFailed("init billing client return null")
            return
        }
        val result = billingClient.launchBillingFlow(activity, e_2(params, subscriptionUpdate))
        if (result.a != 0) {
            val msg = "launchBillingFlow error:" + result.a + " # " + BillingClientManager.describeResponseCode(result.a)
            BillingClientManager.log(context, msg)
            listener.onPurchaseFailed(msg)
        }
    }

    override fun onClientError(msg: String) {
        listener.onQueryFailed(msg)
    }
}
