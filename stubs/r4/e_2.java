// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here: it answers unpaid.
// Play Billing's BillingFlowParams, at the name and with the member names the app's code uses.
package r4;

import java.util.ArrayList;
import java.util.List;

public final class e_2 {
    public final List<a_2> productDetailsParams;
    public final b_2 subscriptionUpdate;

    public e_2(List<a_2> productDetailsParams, b_2 subscriptionUpdate) {
        this.productDetailsParams = new ArrayList<>(productDetailsParams);
        this.subscriptionUpdate = subscriptionUpdate;
    }

    /** The product of a flow and the offer chosen. */
    public static final class a_2 {
        public final g_2 a;
        public final String b;

        public a_2(a_3 builder) {
            this.a = builder.a;
            this.b = builder.b;
        }

        public static final class a_3 {
            public g_2 a;
            public String b;
        }
    }

    /** The subscription a flow replaces: old purchase token and replacement mode. */
    public static final class b_2 {
        public String a;
        public int b;
    }
}
