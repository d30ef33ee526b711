package listeners

import r4.c_2

/** Runs once the billing client is connected, or hears why it could not connect. */
interface BillingInitListener {
    fun onClientReady(billingClient: c_2?)
    fun onClientError(msg: String)
}
