package app.billing

import android.content.Context
import app.iap2.SkuDetailsCallback
import listener.SkuDetailsListener
import listeners.BillingInitListener
import r4.c_2

/** Queries the subscription product details of [skuList] once the client is connected. */
class BillingManager(
    private val manager: BillingClientManager,
    private val skuList: List<String>,
    private val context: Context,
    private val listener: SkuDetailsListener
) : BillingInitListener {

    override fun onClientReady(billingClient: c_2?) {
        if (billingClient == null) {
            listener.onError("init billing client return null")
            return
        }
        billingClient.queryProductDetailsAsync(skuList, "subs") { result, details ->
            val callback = listener as? SkuDetailsCallback
            if (result.a == 0) {
                BillingClientManager.log(context, "querySkuDetails OK")
                callback?.onSkuDetails(details)
            } else {
                val msg = "querySkuDetails error:" + result.a + " # " + BillingClientManager.describeResponseCode(result.a)
                BillingClientManager.log(context, msg)
                if (callback != null) callback.failOnce(msg) else listener.onError(msg)
            }
        }
    }

    override fun onClientError(msg: String) {
        listener.onError(msg)
    }
}
