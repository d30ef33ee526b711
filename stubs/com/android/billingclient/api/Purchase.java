// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here: it answers unpaid.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {
    public static final int PURCHASED = 1;

    /** The purchase as JSON. */
    public final String a;
    private final List<String> products;
    private final int state;
    private final String token;

    public Purchase(List<String> products, int state, String token) {
        this.products = new ArrayList<>(products);
        this.state = state;
        this.token = token;
        this.a = "{\"productIds\":" + products + ",\"purchaseState\":" + state + ",\"purchaseToken\":\"" + token + "\"}";
    }

    /** The product ids of this purchase. */
    public List<String> a() {
        return products;
    }

    /** The purchase state (1 = purchased). */
    public int b() {
        return state;
    }

    public String getPurchaseToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + a;
    }
}
