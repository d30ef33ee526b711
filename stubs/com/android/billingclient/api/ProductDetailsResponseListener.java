// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here: it answers unpaid.
package com.android.billingclient.api;

import java.util.List;
import r4.g_2;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, List<g_2> productDetails);
}
