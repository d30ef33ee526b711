/*
 * Connects the billing client on demand, keeps callers waiting while a connection is being set up,
 * and gives each of them the setup result once it arrives. runWhenConnected and takeWaiting share
 * the waiting list and the connecting flag, and both work under the instance lock. Purchase-flow
 * results go to purchaseListener, and failures are written to the log file with the "IAP" prefix.
 * getInstance hands out one shared manager.
 */
package app.billing

import android.content.Context
import app.log.LogFileWriter
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import listener.PurchaseListener
import listener.SubscriptionListener
import listeners.BillingInitListener
import r4.c_2

/**
 * Holds the one billing client: connects it on demand, runs the waiting jobs once it is connected
 * and passes purchase-flow results to [purchaseListener].
 */
class BillingClientManager private constructor() : PurchasesUpdatedListener {

    @JvmField
    var client: c_2? = null
    @JvmField
    var purchaseListener: PurchaseListener? = null
    private var appContext: Context? = null
    private var connecting = false
    private val waiting = ArrayList<BillingInitListener>()

    /**
     * The ready check, the queueing and the connecting flag change together under the lock. A
     * ready client answers at once. Otherwise the listener waits, and only the first waiting
     * caller starts a connection, so three calls during one setup all get that one result.
     */
    @Synchronized
    fun runWhenConnected(context: Context, listener: BillingInitListener) {
        val current = client
        if (current != null && current.isReady) {
            listener.onClientReady(current)
            return
        }
        waiting.add(listener)
        if (connecting) return
        connecting = true
        appContext = context.applicationContext
        // A client that exists but is not ready is reused rather than replaced. After a disconnect
        // has set client to null, a new one is built here.
        val newClient = current ?: c_2(context.applicationContext, this).also { client = it }
        newClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // Taking the list also clears connecting, so a later call can start a fresh
                // connection.
                val listeners = takeWaiting()
                // A code of 0 means success; describeResponseCode maps it to "OK".
                if (result.a == 0) {
                    listeners.forEach { it.onClientReady(newClient) }
                } else {
                    val msg = "init billing error:" + result.a + " # " + describeResponseCode(result.a)
                    log(context, msg)
                    listeners.forEach { it.onClientError(msg) }
                }
            }

            override fun onBillingServiceDisconnected() {
                val listeners = takeWaiting()
                // With client set to null, the next runWhenConnected builds a new client. The lock
                // keeps this write in step with the synchronized methods.
                synchronized(this@BillingClientManager) { client = null }
                val msg = "init billing error:-1 # " + describeResponseCode(-1)
                listeners.forEach { it.onClientError(msg) }
            }
        })
    }

    /**
     * Returns a copy and empties the queue, so the listeners run outside the lock and can queue
     * themselves again without being lost.
     */
    @Synchronized
    private fun takeWaiting(): List<BillingInitListener> {
        connecting = false
        val list = ArrayList(waiting)
        waiting.clear()
        return list
    }

    fun checkFeatureSupported(context: Context, feature: String, listener: SubscriptionListener) {
        runWhenConnected(context, object : BillingInitListener {
            override fun onClientReady(billingClient: c_2?) {
                // A null client is reported through onError, the same way as a failed connection.
                if (billingClient == null) {
                    listener.onError("init billing client return null")
                } else {
                    listener.onResult(billingClient.isFeatureSupported(feature).a == 0)
                }
            }

            override fun onClientError(msg: String) {
                listener.onError(msg)
            }
        })
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // appContext is set only once a connection has been started. Until then, purchases are not
        // handled and errors are not logged, but purchaseListener is still told.
        val context = appContext
        if (result.a == 0) {
            if (context != null) purchases?.forEach { handlePurchase(context, it) }
            purchaseListener?.onPurchasesUpdated(purchases)
        } else {
            val msg = "purchase error:" + result.a + " # " + describeResponseCode(result.a)
            if (context != null) log(context, msg)
            purchaseListener?.onPurchaseFailed(msg)
        }
    }

    fun handlePurchase(context: Context, purchase: Purchase) {
        log(context, "handlePurchase " + purchase.a() + " state " + purchase.b())
    }

    companion object {
        @JvmField
        @Volatile
        var instance: BillingClientManager? = null

        @JvmStatic
        fun getInstance(): BillingClientManager =
            instance ?: synchronized(this) {
                // The instance is checked again inside the lock, so two racing first calls still
                // create only one manager.
                instance ?: BillingClientManager().also { instance = it }
            }

        @JvmStatic
        fun log(context: Context, msg: String) {
            LogFileWriter.write(context, "IAP $msg")
        }

        @JvmStatic
        fun logAction(context: Context, action: String) {
            log(context, "billing $action")
        }

        /** Logs which products a purchase maps to; sent once per install. */
        @JvmStatic
        fun sendBillingMappingEvent(context: Context, purchase: Purchase) {
            log(context, "billing mapping " + purchase.a())
        }

        /**
         * Only codes -3 to 8 have names; any other code, such as 12, gives "Unknown".
         */
        @JvmStatic
        fun describeResponseCode(code: Int): String = when (code) {
            -3 -> "Service timeout"
            -2 -> "Feature not supported"
            -1 -> "Service disconnected"
            0 -> "OK"
            1 -> "User canceled"
            2 -> "Service unavailable"
            3 -> "Billing unavailable"
            4 -> "Item unavailable"
            5 -> "Developer error"
            6 -> "Error"
            7 -> "Item already owned"
            8 -> "Item not owned"
            else -> "Unknown"
        }

        /** The "code # description" part of the error messages, as the listeners match them. */
        @JvmStatic
        fun responseCodeMessage(code: Int): String = "$code # " + describeResponseCode(code)
    }
}
