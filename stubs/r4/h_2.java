// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here: it answers unpaid.
// Play Billing's PurchasesResponseListener, at the name the app's code uses.
package r4;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import java.util.List;

public interface h_2 {
    void a(BillingResult result, List<Purchase> purchases);
}
