/*
 * Holds a fixed in-app purchase catalog: the premium product ids, the product id for an
 * entitlement level and billing period, hard-coded display prices per level and base plan, and the
 * reduction of a list of levels to one tier. The two string lookups return an empty string for any
 * level or plan they do not list.
 */
package app.iap

object BillingCatalog {

    /**
     * Filled once by the init block when the object is first used; the list stays mutable
     * afterwards.
     */
    val PREMIUM_SKUS = ArrayList<String>()

    init {
        PREMIUM_SKUS.addAll(
            listOf(
                "anyscanner_premium",
                "anyscanner_remove_ads",
                "anyscanner_pro"
            )
        )
        ArrayList<String>()
    }

    // Level 1 maps to the pro or premium product, level 2 to ad removal
    fun skuFor(level: Int, annual: Boolean): String = when (level) {
        // For example, skuFor(1, false) gives the premium id and skuFor(1, true) the pro id.
        1 -> if (annual) "anyscanner_pro" else "anyscanner_premium"
        2 -> "anyscanner_remove_ads"
        else -> ""
    }

    fun priceFor(level: Int, basePlanId: String): String {
        return when (level) {
            // Prices are preformatted text; monthly plans share one price and the yearly discount
            // plan differs from the other yearly ones.
            1 -> when (basePlanId) {
                "monthlybasic" -> "US$9.99"
                "monthlyfreetrial3d" -> "US$9.99"
                "monthlyfreetrial30d" -> "US$9.99"

                "yearlybasic" -> "US$39.99"
                "yearlydiscount" -> "US$31.99"
                "yearlyfreetrial3d" -> "US$39.99"
                "yearlyfreetrial30d" -> "US$39.99"

                "pro1yearbase" -> "US$49.99"
                "pro1yearfree3d" -> "US$49.99"
                "pro1yearfree30d" -> "US$49.99"

                else -> ""
            }

            2 -> when (basePlanId) {
                "removeadsbasic" -> "US$0.99"
                else -> ""
            }

            else -> ""
        }
    }

    // Level 1 wins over level 2; otherwise the first entry is kept, -1 for an empty list
    fun resolveTier(entitlements: ArrayList<Int>): Int {
        var tier = -1
        if (entitlements.isEmpty()) return tier
        // Seeding with the first entry keeps an unknown level as the answer when neither 1 nor 2
        // appears.
        tier = entitlements[0]
        for (e in entitlements) {
            val level = e
            // Trace [3, 2, 1]: tier starts at 3, becomes 2, then 1; once 1, a later 2 cannot lower
            // it.
            if (level == 1) tier = 1
            else if (level == 2 && tier != 1) tier = 2
        }
        return tier
    }
}
