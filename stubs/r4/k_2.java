// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here: it answers unpaid.
// Play Billing's QueryPurchasesParams, at the name the app's code uses.
package r4;

public final class k_2 {
    /** The product type, "inapp" or "subs". */
    public final String a;

    private k_2(String productType) {
        this.a = productType;
    }

    public static final class a_2 {
        public String a;

        public k_2 a() {
            if (a == null) {
                throw new IllegalArgumentException("Product type must be set");
            }
            return new k_2(a);
        }
    }
}
