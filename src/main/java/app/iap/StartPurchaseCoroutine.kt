/*
 * Drives one subscription purchase: finds the product for the requested type, narrows its offers
 * to the given tag, takes the token of the offer chosen by pickCheapestOffer, and starts billing
 * through the repo's helper. When the user is already paid or subscribed and has stored purchases,
 * the first stored purchase token is passed along as replacement info. On success the purchase
 * type is resolved and saved, listeners are notified on the main thread, and product details are
 * refreshed. Each lookup failure reports error 4001 through IapRepo.launchErrorNotify and ends the
 * run. IapException codes thrown by billing are handled separately by code.
 */
package app.iap

import android.content.Context
import android.text.TextUtils
import app.coroutine.Coroutines
import app.log.DebugLog
import app.log.LogFileWriter
import iap.error.ErrorReporter
import iap.error.IapException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import r4.e_2
import subscribe.BaseSubscribeActivity

internal class StartPurchaseCoroutine(
    private val repo: IapRepo,
    private val type: Int,
    private val offerTag: String,
    private val upgrade: Boolean,
    private val activity: BaseSubscribeActivity,
) {
    suspend fun run() {
        // Read before the try so both catch branches can hand it to ErrorReporter.
        val context: Context = repo.context
        try {
            val purchaseTag = "start purchase $type $offerTag"
            DebugLog.debugPrint(
                StringBuilder()
                    .append("IAP ")
                    .append(purchaseTag)
                    .toString(),
            )
            val context2 = repo.context
            // Fire-and-forget log write on GlobalScope; the purchase does not wait for it.
            Coroutines.launch(
                GlobalScope,
                Dispatchers.IO,
                LogFileWriter(
                    context2,
                    StringBuilder()
                        .append("IAP ")
                        .append(purchaseTag)
                        .toString(),
                ),
            )
            // The first product whose c equals the catalog SKU for type and upgrade is used; no
            // match aborts with 4001.
            val sku = BillingCatalog.skuFor(type, upgrade)
            val product = repo
                .products
                .firstOrNull { it.c == sku }
                ?: run {
                    val nullPointerException =
                        NullPointerException("productDetails is empty")
                    val iapException =
                        IapException(4001, nullPointerException)
                    IapRepo.launchErrorNotify(repo, iapException)
                    return
                }
            // Only a null h aborts here; the filter receives a fresh ArrayList copy of h.
            val offerTagDetails = product.h?.let {
                IapRepo.filterOffersByTag(offerTag, ArrayList(it))
            }
                ?: run {
                    val nullPointerException =
                        NullPointerException("offer tag is not contained")
                    val iapException =
                        IapException(4001, nullPointerException)
                    IapRepo.launchErrorNotify(repo, iapException)
                    return
                }
            val offerTokenDetail = IapRepo.pickCheapestOffer(
                offerTagDetails,
            )
            // Only the first component of the chosen result is used; if it or its a is null, the
            // run aborts with 4001.
            val pricingPhase = offerTokenDetail.first
            val offerToken = pricingPhase?.a ?: run {
                val nullPointerException =
                    NullPointerException("pricingPhases is empty")
                val iapException =
                    IapException(4001, nullPointerException)
                IapRepo.launchErrorNotify(repo, iapException)
                return
            }
            val productParams = IapRepo.buildProductParams(
                repo,
                product,
                offerToken,
            )
            // Stays null for a first-time purchase, so startBilling gets no replacement info.
            var subscriptionBuilder: e_2.b_2? = null
            // The isNotEmpty check is needed because first() throws on an empty list.
            if (
                (repo.isPaidPurchase() || repo.isSubscribed(true)) &&
                repo.purchases.isNotEmpty()
            ) {
                val purchases = repo.purchases
                val firstOldPurchaseToken =
                    purchases.first().purchaseToken
                var oldSkuItemIdTypeSet =
                    if (TextUtils.isEmpty(firstOldPurchaseToken)) 0 else 1
                // Always 0, since TextUtils.isEmpty(null) is true; so the "not both" throw never
                // fires, and the "must be provided" throw fires only when the first purchase token
                // is empty.
                var externalTxChecked =
                    if (TextUtils.isEmpty(null)) 0 else 1
                if (oldSkuItemIdTypeSet != 0 && externalTxChecked != 0) {
                    throw IllegalArgumentException(
                        "Please provide Old SKU purchase information(token/id) or original external transaction id, not both.",
                    )
                }
                if (oldSkuItemIdTypeSet == 0 && externalTxChecked == 0) {
                    throw IllegalArgumentException(
                        "Old SKU purchase information(token/id) or original external transaction id must be provided.",
                    )
                }
                // Carries the first stored purchase's token in a and the constant 1 in b.
                subscriptionBuilder = e_2.b_2().apply {
                    a = firstOldPurchaseToken
                    val subscribedType = 1
                    b = subscribedType
                }
            }
            // A normal return counts as success; an IapException thrown here is dispatched by its
            // errorCode below.
            val purchasedProduct = repo.helper.startBilling(
                activity,
                product,
                productParams,
                subscriptionBuilder,
            )
            val flowTag = "purchase success $purchasedProduct"
            DebugLog.debugPrint(
                StringBuilder()
                    .append("IAP ")
                    .append(flowTag)
                    .toString(),
            )
            val context3 = repo.context
            Coroutines.launch(
                GlobalScope,
                Dispatchers.IO,
                LogFileWriter(
                    context3,
                    StringBuilder()
                        .append("IAP ")
                        .append(flowTag)
                        .toString(),
                ),
            )
            // Runs before the notify calls, so repo.purchaseType already holds the resolved value
            // when they run.
            this.updatePurchaseType()
            Coroutines.launch(
                GlobalScope,
                Dispatchers.Main,
                NotifySuccessJob(repo),
            )
            repo.notifyPurchaseTypeUpdate()
            repo.refreshProductDetails()
            return
        } catch (iapEx: IapException) {
            this.handleIapException(context, iapEx)
        } catch (e: Throwable) {
            // Any other failure, including the IllegalArgumentException from the replacement
            // checks, is wrapped as 4001, shown through launchErrorNotify and reported under a
            // tag.
            val iapException = IapException(4001, e)
            IapRepo.launchErrorNotify(repo, iapException)
            ErrorReporter.report(context, e, "irspe")
        }
    }

    private fun handleIapException(
        context: Context,
        iapEx: IapException,
    ) {
        // 3033 only posts NotifyCancelJob; 3034 follows the success path of type update, notify
        // and refresh but posts NotifyAlreadyExistJob; every other code is shown and reported.
        when (iapEx.errorCode) {
            3033 -> Coroutines.launch(
                GlobalScope,
                Dispatchers.Main,
                NotifyCancelJob(repo),
            )

            3034 -> {
                this.updatePurchaseType()
                Coroutines.launch(
                    GlobalScope,
                    Dispatchers.Main,
                    NotifyAlreadyExistJob(repo),
                )
                repo.notifyPurchaseTypeUpdate()
                repo.refreshProductDetails()
            }

            else -> {
                IapRepo.launchErrorNotify(repo, iapEx)
                ErrorReporter.report(context, iapEx, "irspie")
            }
        }
    }

    private fun updatePurchaseType() {
        // Both the requested type and the current type go to resolveTier; for type 2 and current
        // 1, whatever it returns for [2, 1] becomes the new purchaseType.
        val allMax = arrayListOf(type, repo.purchaseType)
        val resolved = BillingCatalog.resolveTier(allMax)
        repo.purchaseType = resolved
        // Persists the value just assigned, so the stored and in-memory types match.
        repo.savePurchaseType(repo.purchaseType)
    }
}
