/*
 * A process-wide singleton that holds the billing products and purchases it is given, and works
 * out a purchase type from them. The type is -1 for none, 1 for the first two known SKUs and 2 for
 * the third. Each new type is saved to preferences and announced on the main dispatcher. Several
 * boolean flags and the default purchase type are read from preferences once and then served from
 * memory. When the isPbIod flag is set, the stored default purchase type replaces the detected one
 * in every paid or subscribed check. Prices come from product offers, or from BillingCatalog when
 * no offer qualifies.
 */
package app.iap

import android.content.Context
import android.text.TextUtils
import app.iap2.IapHelper
import app.callbacks5.Listener
import app.callbacks.SkuUpdateListener
import app.callbacks5.SubscriptionChangeObserver
import iap.error.IapException
import app.log.DebugLog
import app.log.LogFileWriter
import app.language.AppPreferences
import com.android.billingclient.api.Purchase
import com.google.android.gms.internal.play_billing.zzbj
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import r4.e_2
import r4.g_2

class IapRepo(val context: Context) {

    /**
     * The helper receives this repo while it is still being built, so the properties declared
     * after this line still hold their default values at that point.
     */
    val helper: IapHelper = IapHelper(context, this)
    /**
     * When false, onPurchasesUpdated never lowers a known type back to -1; an empty purchase list
     * then keeps, for example, type 1.
     */
    var canResetPurchaseType: Boolean = true
    var enabled: Boolean = true
    /**
     * Both lists are synchronized wrappers, so each single add or clear made from a background job
     * is serialized.
     */
    val products: MutableList<g_2> = Collections.synchronizedList(ArrayList())
    val purchases: MutableList<Purchase> = Collections.synchronizedList(ArrayList())
    /**
     * The saved value replaces this in init; onPurchasesUpdated recomputes it.
     */
    var purchaseType: Int = -1
    val skuUpdateListeners: ArrayList<SkuUpdateListener> = ArrayList()
    val purchaseTypeListeners: ArrayList<SubscriptionChangeObserver> = ArrayList()
    val purchaseListeners: ArrayList<Listener> = ArrayList()
    /**
     * Each cached field stays null until its getter first reads preferences; after that the getter
     * never reads preferences again. Only setDefaultPurchaseType rewrites its cache, so outside
     * edits to the other keys go unseen until restart.
     */
    var cachedDefaultPurchaseType: Int? = null
    var cachedIsSd: Boolean? = null
    var cachedIsNu: Boolean? = null
    var cachedOffer: String? = null
    var cachedIsIfss: Boolean? = null
    var cachedIsYpd: Boolean? = null
    var cachedIsSshc: Boolean? = null
    var cachedIsSra: Boolean? = null
    var cachedIsSsl2: Boolean? = null
    var cachedIsPbIod: Boolean? = null

    init {
        // Saved purchase type (-1 = none)
        purchaseType = AppPreferences.getInstance(context).prefs.getInt("iap_pi_ipt", -1)
    }

    // Kotlin callers use both the property and the get/set functions.
    var defaultPurchaseType: Int
        /**
         * The renamed accessors avoid a JVM signature clash with the explicit
         * getDefaultPurchaseType and setDefaultPurchaseType functions below.
         */
        @JvmName("defaultPurchaseTypeValue") get() = getDefaultPurchaseType()
        @JvmName("defaultPurchaseTypeAssign") set(value) = setDefaultPurchaseType(value)

    // Set by the background query: whether subscriptions and product details are supported.
    var initialSync: Boolean = false
    var isReady: Boolean = false

    /**
     * A plain getter would compile to isPbIod(), which would clash with the function of that name,
     * so it is renamed here and on isPaidPurchase.
     */
    val isPbIod: Boolean
        @JvmName("pbIodValue") get() = isPbIod()

    val isPaidPurchase: Boolean
        @JvmName("paidPurchaseValue") get() = isPaidPurchase()

    val isPurchased: Boolean get() = isPaidPurchase()

    /**
     * True only for type 1, using the default type instead when isPbIod is set.
     */
    fun isPremium(): Boolean = isSubscribed(true)

    fun isDebugMode(): Boolean = isPbIod()

    // The file-size plan picked on the debug screen.
    val fileSizeLimitSubPlan: String
        get() = cachedOffer ?: AppPreferences.getInstance(context).prefs.getString("pds_sfsp", "").orEmpty()
            .also { cachedOffer = it }

    fun getFormattedPrice2(offerTag: String, type: Int, isDefault: Boolean): String =
        getFormattedPrice(offerTag, type, isDefault)

    /**
     * Returns -1 when nothing is stored.
     */
    fun getDefaultPurchaseType(): Int {
        if (cachedDefaultPurchaseType == null) {
            cachedDefaultPurchaseType = AppPreferences.getInstance(context).prefs.getInt("iap_pi_dpt", -1)
        }
        return cachedDefaultPurchaseType ?: -1
    }

    /**
     * Walks products whose c equals BillingCatalog.skuFor(type, isDefault). For each one it keeps
     * only candidates whose c holds exactly offerTag alone and whose b.a has exactly one entry,
     * then returns the formatted price of the cheapest. A product with no qualifying candidate
     * lets the loop go on to the next match.
     */
    fun getFormattedPrice(offerTag: String, type: Int, isDefault: Boolean): String {
        for (product in products) {
            if (product.c == BillingCatalog.skuFor(type, isDefault)) {
                val offers = product.h
                var offer: g_2.d_2? = null
                val arrayList: ArrayList<g_2.d_2>?
                if (offers != null) {
                    val arrayList2 = ArrayList(emptyList<g_2.d_2>())
                    for (candidate in offers) {
                        // With candidates tagged [x] and [x, y] and offerTag x, only the first is
                        // kept.
                        if (candidate.c.size == 1 && candidate.c.contains(offerTag) && candidate.b.a.size == 1) {
                            arrayList2.add(candidate)
                        }
                    }
                    arrayList = arrayList2
                } else {
                    arrayList = null
                }
                // An empty filtered list yields (null, ""), so offer stays null and no price is
                // returned from this product.
                val pair = if (arrayList != null) pickCheapestOffer(arrayList) else null
                if (pair != null) {
                    offer = pair.first
                }
                if (offer != null) {
                    return pair!!.second
                }
            }
        }
        // This fallback is reached when no product matches or none of the matches has a qualifying
        // offer.
        return BillingCatalog.priceFor(type, offerTag)
    }

    /**
     * Looser than getFormattedPrice: any candidate whose c contains the tag counts, whatever its
     * other tags or phase count.
     */
    fun hasOfferTag(offerTag: String, type: Int, isDefault: Boolean): Boolean {
        val iterator: Iterator<g_2> = products.iterator()
        while (iterator.hasNext()) {
            val product = iterator.next()
            if (product.c == BillingCatalog.skuFor(type, isDefault)) {
                val offers = product.h
                if (offers != null && offers.isNotEmpty()) {
                    for (candidate in offers) {
                        if (candidate.c.contains(offerTag)) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * With isPbIod set, the answer is the isNu flag. Otherwise the check scans products, not
     * purchases, matching productId against c and offerTag against each candidate's tags.
     */
    fun hasPurchasedOffer(productId: String?, offerTag: String?): Boolean {
        return if (isPbIod()) {
            isNu()
        } else {
            val iterator = products.iterator()
            while (iterator.hasNext()) {
                val product = iterator.next()
                if (product.c == productId) {
                    val offers = product.h
                    if (offers != null && offers.isNotEmpty()) {
                        for (candidate in offers) {
                            if (candidate.c.contains(offerTag)) {
                                return true
                            }
                        }
                    }
                }
            }
            false
        }
    }

    // When set, the stored default purchase type is used instead of the detected one
    fun isPbIod(): Boolean {
        if (cachedIsPbIod == null) {
            cachedIsPbIod = AppPreferences.getInstance(context).prefs.getBoolean("iap_pb_iod", false)
        }
        return cachedIsPbIod ?: false
    }

    fun isPaidPurchase(): Boolean {
        // Example: isPbIod true and a stored default of 2 gives true, even while purchaseType is
        // -1.
        var purchaseType: Int = if (isPbIod()) {
            getDefaultPurchaseType()
        } else {
            this.purchaseType
        }
        return purchaseType == 1 || purchaseType == 2
    }

    fun isSubscribed(requireSubscription: Boolean): Boolean {
        // A false argument short-circuits to true without looking at any type.
        if (!requireSubscription) {
            return true
        }
        var purchaseType: Int = if (isPbIod()) {
            getDefaultPurchaseType()
        } else {
            this.purchaseType
        }
        return purchaseType == 1
    }

    /**
     * A listener that is already present is not added a second time.
     */
    fun addPurchaseListener(listener: Listener) {
        if (!purchaseListeners.contains(listener)) {
            purchaseListeners.add(listener)
        }
    }

    fun addPurchaseTypeListener(listener: SubscriptionChangeObserver) {
        if (!purchaseTypeListeners.contains(listener)) {
            purchaseTypeListeners.add(listener)
        }
    }

    fun removePurchaseTypeListener(listener: SubscriptionChangeObserver) {
        purchaseTypeListeners.remove(listener)
    }

    /**
     * Each of these flags follows the same lazy read. isSra, isSshc and isSd default to true when
     * their key is absent; the rest default to false.
     */
    fun isYpd(): Boolean {
        if (cachedIsYpd == null) {
            cachedIsYpd = AppPreferences.getInstance(context).prefs.getBoolean("pdb_isypd", false)
        }
        return cachedIsYpd!!
    }

    fun isSra(): Boolean {
        if (cachedIsSra == null) {
            cachedIsSra = AppPreferences.getInstance(context).prefs.getBoolean("pdb_issra", true)
        }
        return cachedIsSra!!
    }

    fun isSshc(): Boolean {
        if (cachedIsSshc == null) {
            cachedIsSshc = AppPreferences.getInstance(context).prefs.getBoolean("pdb_issshc", true)
        }
        return cachedIsSshc!!
    }

    fun isSsl2(): Boolean {
        if (cachedIsSsl2 == null) {
            cachedIsSsl2 = AppPreferences.getInstance(context).prefs.getBoolean("pdb_issl2", false)
        }
        return cachedIsSsl2!!
    }

    fun isNu(): Boolean {
        if (cachedIsNu == null) {
            cachedIsNu = AppPreferences.getInstance(context).prefs.getBoolean("pdb_is_nu", false)
        }
        return cachedIsNu!!
    }

    fun isSd(): Boolean {
        if (cachedIsSd == null) {
            cachedIsSd = AppPreferences.getInstance(context).prefs.getBoolean("pdb_is_sd", true)
        }
        return cachedIsSd!!
    }

    fun isIfss(): Boolean {
        if (cachedIsIfss == null) {
            cachedIsIfss = AppPreferences.getInstance(context).prefs.getBoolean("pdb_ifss", false)
        }
        return cachedIsIfss!!
    }

    fun onPurchasesUpdated(paraPurchaseList: List<Purchase>) {
        for (purchase in paraPurchaseList) {
            val msg = "purchase = " + purchase.a
            DebugLog.debugPrint("IAP $msg")
            val content = "IAP $msg"
            // Each line is written in its own IO coroutine, so log writes may land in any order.
            GlobalScope.launch(Dispatchers.IO) {
                LogFileWriter(context, content).run()
            }
        }
        // The stored list is replaced, not merged, by the latest result.
        purchases.clear()
        purchases.addAll(paraPurchaseList)
        // First known SKU owned in purchased state decides the type
        var newPurchaseType: Int = -1
        // The SKU order sets the priority. Purchases of the third and the first SKU give type 1,
        // because the first SKU is checked first and the labelled break stops the search. A
        // purchase only counts when its b() equals 1.
        skuLoop@ for (sku in arrayListOf("anyscanner_premium", "anyscanner_pro", "anyscanner_remove_ads")) {
            if (TextUtils.isEmpty(sku)) {
                continue
            }
            for (purchase in paraPurchaseList) {
                if (purchase.a().any { it == sku && purchase.b() == 1 }) {
                    newPurchaseType = when (sku) {
                        "anyscanner_premium", "anyscanner_pro" -> 1
                        "anyscanner_remove_ads" -> 2
                        else -> -1
                    }
                    break@skuLoop
                }
            }
        }
        // Example: stored 1, new -1 and canResetPurchaseType false leave 1 untouched. Saving
        // happens before notifying, so listeners that read preferences see the new value.
        if (newPurchaseType != purchaseType && (newPurchaseType != -1 || canResetPurchaseType)) {
            purchaseType = newPurchaseType
            savePurchaseType(newPurchaseType)
            notifyPurchaseTypeUpdate()
        }
    }

    /**
     * The cache is updated before preferences so the next getter returns the new value. Listeners
     * are notified because paid and subscribed checks use this type when isPbIod is set.
     */
    fun setDefaultPurchaseType(type: Int) {
        cachedDefaultPurchaseType = type
        AppPreferences.getInstance(context).putInt("iap_pi_dpt", type, false)
        notifyPurchaseTypeUpdate()
    }

    fun savePurchaseType(type: Int) {
        AppPreferences.getInstance(context).putInt("iap_pi_ipt", type, false)
        // The extra boolean is only ever set to true here, never cleared.
        if (type == 1) {
            AppPreferences.getInstance(context).putBoolean("pb_iped", true)
        }
    }

    /**
     * Runs synchronously on the caller's thread, unlike the purchase type notification.
     */
    fun notifySkuUpdate() {
        NotifySkuUpdateJob(this).run()
    }

    /** Queries product details and purchases again in the background. */
    fun refreshProductDetails() {
        launchBackgroundJob()
    }

    fun notifyPurchaseTypeUpdate() {
        // Listeners are always called on the main dispatcher, whatever thread the change came
        // from.
        GlobalScope.launch(Dispatchers.Main) {
            for (listener in purchaseTypeListeners) {
                listener.onSubscriptionChanged()
            }
        }
    }

    /**
     * BackgroundJob runs on the IO dispatcher, so callers return at once.
     */
    fun launchBackgroundJob() {
        GlobalScope.launch(Dispatchers.IO) {
            BackgroundJob(this@IapRepo).run()
        }
    }

    /** The repo as the guide screens reach it. */
    object SubscriptionHolder {
        @JvmStatic
        fun get(context: Context): IapRepo = getInstance(context)
    }

    companion object {
        /**
         * Volatile makes the instance published by one thread visible to others for the first,
         * unlocked check.
         */
        @Volatile
        var instance: IapRepo? = null

        @JvmStatic
        fun get(context: Context): IapRepo = getInstance(context)

        @JvmStatic
        fun holderFor(context: Context): IapRepo = getInstance(context)

        @JvmStatic
        fun getInstance(context: Context): IapRepo {
            // The second null check inside the lock stops two racing threads from each building a
            // repo. The application context is kept, so an Activity passed in is not retained.
            return instance ?: synchronized(this) {
                instance ?: IapRepo(context.applicationContext).also { instance = it }
            }
        }

        /**
         * Compares every phase b across all candidates' b.a lists and keeps the lowest. Ties keep
         * the earliest. Example: phases of 500 and 300 return the second candidate with that
         * phase's a string. An empty list returns (null, "").
         */
        fun pickCheapestOffer(offers: ArrayList<g_2.d_2>): Pair<g_2.d_2?, String> {
            var offer: g_2.d_2? = null
            var s: String = ""
            var lowestMicros: Long? = null
            if (!offers.isEmpty()) {
                for (candidate in offers) {
                    val phases = candidate.b.a
                    for (phase in phases) {
                        val offerToken: String = candidate.a
                        if (lowestMicros == null) {
                            lowestMicros = phase.b
                            s = phase.a
                            offer = candidate
                        } else {
                            if (phase.b < lowestMicros) {
                                lowestMicros = phase.b
                                s = phase.a
                                offer = candidate
                            }
                        }
                    }
                }
            }
            return Pair(offer, s)
        }

        /**
         * Listeners receive the error on the main dispatcher.
         */
        fun launchErrorNotify(repo: IapRepo, error: IapException) {
            GlobalScope.launch(Dispatchers.Main) {
                NotifyErrorJob(repo, error).run()
            }
        }

        /**
         * Builds a single-element list from productDetails. Builder b always ends up as
         * offerToken, and an empty offerToken throws IllegalArgumentException before the list is
         * built.
         */
        fun buildProductParams(repo: IapRepo, productDetails: g_2, offerToken: String): ArrayList<e_2.a_2> {
            val builder = e_2.a_2.a_3()
            builder.a = productDetails
            if (productDetails.a() != null) {
                val defaultToken = productDetails.a().a
                if (defaultToken != null) {
                    builder.b = defaultToken
                }
            }
            if (TextUtils.isEmpty(offerToken)) {
                throw IllegalArgumentException("offerToken can not be empty")
            }
            builder.b = offerToken
            zzbj.zzc(builder.a, "ProductDetails is required for constructing ProductDetailsParams.")
            return arrayListOf(e_2.a_2(builder))
        }

        /**
         * Returns a new list in the original order, keeping candidates whose c contains the tag,
         * even alongside other tags.
         */
        fun filterOffersByTag(tag: String, offers: ArrayList<g_2.d_2>): ArrayList<g_2.d_2> {
            val filtered = ArrayList(emptyList<g_2.d_2>())
            for (candidate in offers) {
                if (candidate.c.contains(tag)) {
                    filtered.add(candidate)
                }
            }
            return filtered
        }
    }
}
