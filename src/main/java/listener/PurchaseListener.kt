package listener

import com.android.billingclient.api.Purchase

/** Hears how a purchase flow ended. */
interface PurchaseListener {
    fun onPurchasesUpdated(purchases: List<Purchase>?)
    fun onQueryFailed(message: String?)
    fun onPurchaseFailed(message: String?)
}
