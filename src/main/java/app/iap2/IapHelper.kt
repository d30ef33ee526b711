/*
 * Gathers in-app billing state and starts purchases by turning each callback-based
 * BillingClientManager request into a suspension that a listener object resumes. queryBillingInfo
 * runs its steps strictly one after another: a subscription feature check, a second feature check,
 * a product-detail query when that second check passes, then a purchase query, and finally a
 * disconnect. Results go into the shared IapRepo. The two public flags are shared with the
 * listeners and with disconnect. billingStarted stops the query path from closing a connection
 * that a purchase flow still needs, and queryInProgress tells PurchaseCallback whether a late
 * purchase update should refresh products.
 */
package app.iap2

import android.app.Activity
import android.content.Context
import app.billing.BillingClientManager
import app.billing.BillingSetupListener
import app.billing.BillingManager
import app.billing.BillingStarter
import app.iap.BillingCatalog
import app.iap.IapRepo
import app.iap.OfferTagComparator
import app.log.DebugLog
import app.log.LogFileWriter
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import listener.SkuDetailsListener
import listener.SubscriptionListener
import r4.e_2
import r4.g_2 as ProductInfo
import purchase.QueryPurchaseCallback
import support.Billing5Callback

class IapHelper(
    public val context: Context,
    public val iapState: IapRepo
) {
    /**
     * Set by startBilling and cleared by every PurchaseCallback outcome; while it is true,
     * disconnect does nothing.
     */
    public var billingStarted: Boolean = false
    /**
     * True only while queryBillingInfo is between its first and last statements; PurchaseCallback
     * reads it to decide whether a late purchase update should refresh products.
     */
    public var queryInProgress: Boolean = false

    /**
     * If a listener resumes with a failure, the IapException is thrown at that suspension point,
     * and none of the later steps, including the final disconnect, are run.
     */
    public suspend fun queryBillingInfo() {
        queryInProgress = true
        val isSubscribeSupported: Boolean = suspendCoroutine { continuation: kotlin.coroutines.Continuation<Boolean> ->
            val manager = BillingClientManager.getInstance()
            val callback: SubscriptionListener = SubscriptionCallback(this, continuation)
            // Requests on the shared manager are issued while holding its monitor, the same lock
            // disconnect takes before ending the client.
            synchronized(manager) {
                manager.checkFeatureSupported(context, "subscriptions", callback)
            }
        }
        // The subscription-support answer is stored as the repo's initialSync value.
        iapState.initialSync = isSubscribeSupported
        val subscribeMessage: String = "getSupportSubscribeResult isSupportSubscribe = " + isSubscribeSupported
        // Log writes are launched as fire-and-forget IO coroutines, so this suspend function never
        // waits on file I/O.
        GlobalScope.launch(Dispatchers.IO) { LogFileWriter.write(context, subscribeMessage) }
        val isBilling5Supported: Boolean = suspendCoroutine { continuation: kotlin.coroutines.Continuation<Boolean> ->
            val manager = BillingClientManager.getInstance()
            val callback: SubscriptionListener = Billing5Callback(this, continuation)
            manager.checkFeatureSupported(context, "fff", callback)
        }
        val billing5Message: String = "getSupportBilling5QueryResult isSupportBilling5 = " + isBilling5Supported
        val repoContext = iapState.context
        DebugLog.debugPrint("IAP $billing5Message")
        val repoBilling5Message = "IAP $billing5Message"
        GlobalScope.launch(Dispatchers.IO) { LogFileWriter.write(repoContext, repoBilling5Message) }
        // The second feature check's answer becomes the repo's isReady flag and also gates the
        // product query below.
        iapState.isReady = isBilling5Supported
        val billing5Result = "getSupportBilling5QueryResult isSupportBilling5 = " + isBilling5Supported
        GlobalScope.launch(Dispatchers.IO) { LogFileWriter.write(context, billing5Result) }
        if (isBilling5Supported) {
            val skuList: ArrayList<String> = BillingCatalog.PREMIUM_SKUS
            // SkuDetailsCallback resumes this with the product list or with an IapException;
            // hasResponded makes sure only its first callback resumes.
            val subSkuDetailList: List<ProductInfo> = suspendCoroutine { continuation: kotlin.coroutines.Continuation<List<ProductInfo>> ->
                val hasResponded = Ref.BooleanRef()
                val billingManager = BillingClientManager.getInstance()
                val skuCallback: SkuDetailsListener = SkuDetailsCallback(this, continuation, hasResponded)
                synchronized(billingManager) {
                    val appContext = context.applicationContext
                    BillingClientManager.logAction(appContext, "querySkuDetails")
                    billingManager.runWhenConnected(appContext, BillingManager(billingManager, skuList, appContext, skuCallback))
                }
            }
            // Only subscription products are queried, so the merged list equals the subscription
            // list, and the logs report the in-app size as 0.
            val inAppList: List<ProductInfo> = emptyList()
            val skuLogContext = iapState.context
            val sizeMessage = "IAP " + ("query sub sku size = " + subSkuDetailList.size + "  query inp sku size = 0")
            DebugLog.debugPrint(sizeMessage)
            GlobalScope.launch(Dispatchers.IO) { LogFileWriter.write(skuLogContext, sizeMessage) }
            subSkuDetailList.forEach { skuItem: ProductInfo ->
                val skuMessage = "IAP " + ("query sub sku = " + skuItem)
                DebugLog.debugPrint(skuMessage)
                GlobalScope.launch(Dispatchers.IO) { LogFileWriter.write(skuLogContext, skuMessage) }
            }
            val mergedList = ArrayList<ProductInfo>(subSkuDetailList.size)
            mergedList.addAll(subSkuDetailList)
            mergedList.addAll(inAppList)
            // Products are ordered by OfferTagComparator; lists of size 0 or 1 are left as they
            // are.
            if (mergedList.size > 1) {
                mergedList.sortWith(OfferTagComparator())
            }
            // An empty result keeps the previous products. For example, 3 returned products
            // replace whatever was stored with exactly those 3.
            if (mergedList.isNotEmpty()) {
                val store = iapState
                store.products.clear()
                store.products.addAll(mergedList)
                // Listeners are notified on the main dispatcher, after the list has been replaced.
                GlobalScope.launch(Dispatchers.Main) { store.notifySkuUpdate() }
            }
            val queryResult = "getQueryResult sub = " + subSkuDetailList.size + " inApp = 0"
            GlobalScope.launch(Dispatchers.IO) { LogFileWriter.write(context, queryResult) }
        }
        // The purchase query runs even when the product query was skipped because the second check
        // failed.
        val purchaseList: List<Purchase> = suspendCoroutine { continuation: kotlin.coroutines.Continuation<List<Purchase>> ->
            val hasResponded2 = Ref.BooleanRef()
            val billingManager2 = BillingClientManager.getInstance()
            val purchaseCallback2 = QueryPurchaseCallback(this, continuation, hasResponded2)
            synchronized(billingManager2) {
                val appContext = context.applicationContext
                BillingClientManager.logAction(appContext, "queryPurchase")
                billingManager2.runWhenConnected(appContext, BillingSetupListener(billingManager2, appContext, purchaseCallback2))
            }
        }
        // The repo gets the purchase list exactly as the listener delivered it, even if it is
        // empty.
        iapState.onPurchasesUpdated(purchaseList)
        val purchaseMessage = "getPurchaseResult purchaseList = " + purchaseList
        GlobalScope.launch(Dispatchers.IO) { LogFileWriter.write(context, purchaseMessage) }
        // If a purchase flow started in the meantime, this call keeps the connection open.
        Companion.disconnect(this)
        queryInProgress = false
    }

    /**
     * The continuation resumes with the same ProductInfo passed in as purchased when the flow
     * succeeds, or with an IapException on failure.
     */
    public suspend fun startBilling(
        activity: Activity,
        purchased: ProductInfo,
        skuList: ArrayList<e_2.a_2>,
        flowParamsBuilder: e_2.b_2?
    ): ProductInfo {
        return suspendCoroutine { continuation ->
            this.billingStarted = true
            val hasResponded3 = Ref.BooleanRef()
            val billingManager3 = BillingClientManager.getInstance()
            val purchaseCallback3 = PurchaseCallback(this, hasResponded3, continuation, purchased)
            synchronized(billingManager3) {
                val appContext = activity.applicationContext
                BillingClientManager.logAction(appContext, "startBilling")
                // Registering the listener on the manager routes the flow's purchase updates to
                // this PurchaseCallback.
                billingManager3.purchaseListener = purchaseCallback3
                billingManager3.runWhenConnected(appContext, BillingStarter(billingManager3, skuList, flowParamsBuilder, activity, appContext, purchaseCallback3))
            }
        }
    }

    public companion object {
        // Ends the billing connection unless a purchase flow is running.
        public fun disconnect(helper: IapHelper) {
            if (!helper.billingStarted) {
                try {
                    val manager = BillingClientManager.getInstance()
                    synchronized(manager) {
                        // With no client, nothing is ended and the shared instance is kept;
                        // otherwise both the client and the shared instance are cleared.
                        val client = manager.client
                        if (client != null) {
                            client.endConnection()
                            manager.client = null
                            BillingClientManager.instance = null
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                helper.billingStarted = false
            }
        }
    }
}
