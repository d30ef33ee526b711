// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here: it answers unpaid.
// Play Billing's BillingClient, at the name the app's code uses. The connection always succeeds; no
// product is sold and no purchase is owned unless test code puts them in PRODUCTS / OWNED; every
// purchase flow ends with USER_CANCELED.
package r4;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class c_2 {
    /** Product details the store answers with; only test code fills this. */
    public static final List<g_2> PRODUCTS = new CopyOnWriteArrayList<>();
    /** Purchases the user owns; only test code fills this. */
    public static final List<Purchase> OWNED = new CopyOnWriteArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean connected;

    public c_2(Context context, PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public void startConnection(BillingClientStateListener listener) {
        handler.post(() -> {
            connected = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResult.OK, ""));
        });
    }

    public boolean isReady() {
        return connected;
    }

    public void endConnection() {
        connected = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResult.OK, "");
    }

    public void queryProductDetailsAsync(List<String> productIds, String productType, ProductDetailsResponseListener listener) {
        List<g_2> found = new ArrayList<>();
        for (g_2 product : PRODUCTS) {
            if (productIds.contains(product.c) && productType.equals(product.d)) {
                found.add(product);
            }
        }
        handler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResult.OK, ""), found));
    }

    /** queryPurchasesAsync: the owned purchases of one product type. */
    public void b(k_2 params, h_2 listener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : OWNED) {
            for (g_2 product : PRODUCTS) {
                if (purchase.a().contains(product.c) && params.a.equals(product.d) && !found.contains(purchase)) {
                    found.add(purchase);
                }
            }
            if ("subs".equals(params.a) && !found.contains(purchase) && !isKnown(purchase)) {
                found.add(purchase);
            }
        }
        handler.post(() -> listener.a(new BillingResult(BillingResult.OK, ""), found));
    }

    private static boolean isKnown(Purchase purchase) {
        for (g_2 product : PRODUCTS) {
            if (purchase.a().contains(product.c)) {
                return true;
            }
        }
        return false;
    }

    /** The purchase screen opens, and the user leaves it without buying. */
    public BillingResult launchBillingFlow(Activity activity, e_2 params) {
        handler.post(() -> purchasesListener.onPurchasesUpdated(
                new BillingResult(BillingResult.USER_CANCELED, "User canceled"), null));
        return new BillingResult(BillingResult.OK, "");
    }
}
